/*
 * Handles the outcome of a string request for an image URL. A non-null result is treated as a file
 * path to decode. The decoded bitmap goes to the ImageCallback; a null result or a failed decode
 * calls retry instead.
 */
package com.android.customtools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.customtools.download.Callback;
import com.android.customtools.download.StringListener;

class LoadCallback implements StringListener {

    private boolean cancelled;

    private Callback connection;

    private String url;

    private ImageCallback callback;

    public LoadCallback(String pUrl, ImageCallback pCallback) {
    	url = pUrl;
    	callback = pCallback;
    }

    private void notifyFailed() {
    	if (callback != null) {
    		callback.retry();
    	}
    }

	@Override
	public void onResponseCode(int pCode) {
		
	}

	@Override
	public void onElapsed(long pMillis) {
		
	}

	@Override
	public synchronized void onCallback(Callback pCallback) {
		connection = pCallback;
		if (cancelled) {
			// A connection that arrives after cancellation is finished at once through onDone.
			connection.onDone();
		}
	}

	@Override
	public void onStringResult(String pResult) {
		if (!cancelled) {
			if (pResult == null) {
				notifyFailed();
			} else {
				Bitmap result = null;
				try {
					// Decode exceptions are caught so that an unreadable path ends in a retry.
					result = BitmapFactory.decodeFile(pResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					notifyFailed();
				} else {
					callback.onBitmapLoaded(result);
				}
			}
			// The connection is dropped once the result is handled.
			connection = null;
		}
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}
}
