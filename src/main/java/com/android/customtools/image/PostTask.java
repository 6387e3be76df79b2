package com.android.customtools.image;

import android.text.format.DateUtils;

/**
 * Sleeps three seconds on its own thread, then posts the view's fadeOutTask; an interrupt during
 * the sleep skips the post.
 */
class PostTask implements Runnable {

	final AnimatedImageView view;

	PostTask(AnimatedImageView pView) {
		view = pView;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(DateUtils.SECOND_IN_MILLIS * 3);
			view.post(view.fadeOutTask);
		} catch (Exception e) {
			// nothing
		}
	}
}
