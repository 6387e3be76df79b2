package com.android.customtools.image;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norlalin.boxwan.R;

/**
 * Runs on the UI thread. It starts the scale-fade-out animation with the view as its listener, so
 * the end of the fade shows the pending bitmap. It then interrupts fadeThread, which cancels
 * PostTask's delayed repost.
 */
class FadeOutTask implements Runnable {

	final AnimatedImageView view;

	FadeOutTask(AnimatedImageView pView) {
		view = pView;
	}

	@Override
	public void run() {
		Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_fade_out);
		fadeOut.setAnimationListener(view);
		view.startAnimation(fadeOut);
		view.fadeThread.interrupt();
	}
}
