/*
 * Starts a view's animation after a random delay shorter than the animation's duration, so views
 * in a row do not all start in step; it posts an AnimationStarter to the row.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;
import android.view.animation.Animation;

import java.util.Random;

class AnimationDelayRunnable implements Runnable {
    private final Animation animation;
    final GameHall_Games_OneLine line;
    private final View view;

    AnimationDelayRunnable(GameHall_Games_OneLine line, Animation animation, View view) {
        this.line = line;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void run() {
        Random rand = new Random();
        try {
            // nextInt(d) gives 0 to d-1 ms, e.g. 0–299 for a 300 ms animation; a duration of 0
            // makes nextInt throw, and the catch ends the run with no animation.
            Thread.sleep(rand.nextInt((int) this.animation.getDuration()));
            // Edit mode is read after the sleep, so leaving edit mode during the wait keeps the
            // animation from starting.
            if (this.line.editMode) {
                this.line.post(new AnimationStarter(this, this.view, this.animation));
            }
        } catch (Exception e) {
        }
    }
}
