/*
 * Runs a repeating marker animation for a DownloadingImageView. Each message whose what equals the
 * view's instanceId moves the marker down by markerHeight, redraws the view and queues the next
 * step 100 ms later.
 */
package com.norlalin.boxwan.view.gamehall;

import android.os.Handler;
import android.os.Message;

class AnimationHandler extends Handler {

	final DownloadingImageView view;

	AnimationHandler(DownloadingImageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (view.active && view.isVisibleInParent()) {
			if (msg.what == view.instanceId) {
				view.markerTop += DownloadingImageView.markerHeight;
				// The marker wraps back to markerHalfWidth at two thirds of the height; for
				// example, a view 90 pixels high wraps once markerTop reaches 60.
				if (view.markerTop >= view.getHeight() * 2 / 3) {
					view.markerTop = DownloadingImageView.markerHalfWidth;
				}
				view.invalidate();

				Message message = obtainMessage(view.instanceId);
				sendMessageDelayed(message, 100);
			}
		} else {
			// The loop stops without queuing another message, and requested is cleared so the view
			// knows no step is pending.
			view.requested = false;
		}
	}

}
