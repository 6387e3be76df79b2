package com.android.customtools.image;

import android.text.format.DateUtils;

/**
 * Sleeps six seconds, continuing even if interrupted, then asks ImageLoader to load the view's
 * imageUrl again with the view as callback.
 */
class RetryTask implements Runnable {

	final AnimatedImageView view;

	RetryTask(AnimatedImageView pView) {
		view = pView;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(6 * DateUtils.SECOND_IN_MILLIS);
		} catch (InterruptedException e) {
			
		}
		ImageLoader.load(view.imageUrl, view);
	}
}
