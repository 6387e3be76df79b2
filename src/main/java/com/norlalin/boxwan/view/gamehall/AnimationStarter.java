/*
 * Wraps a View and an Animation in a Runnable, so starting that animation can be handed to a
 * handler or queue and run later.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;
import android.view.animation.Animation;

class AnimationStarter implements Runnable {

	final AnimationDelayRunnable owner;
	private final View view;
	private final Animation animation;

	AnimationStarter(AnimationDelayRunnable owner, View view, Animation anim) {
		this.owner = owner;
		this.view = view;
		this.animation = anim;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}

}
