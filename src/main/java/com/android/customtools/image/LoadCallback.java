package com.android.customtools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.customtools.download.Callback;
import com.android.customtools.download.StringListener;

/**
 * Treats the string result as a file path and decodes it. A null result or an undecodable file
 * asks the callback to retry.
 */
class LoadCallback implements StringListener {

    private boolean cancelled;

    private Callback result;

    private String path;

    private ImageCallback callback;

    public LoadCallback(String pPath, ImageCallback pCallback) {
    	path = pPath;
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
		result = pCallback;
		// If already cancelled, the download handle is finished as soon as it arrives.
		if (cancelled) {
			result.onDone();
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
					// pResult is read as a local file path, not as image data.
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
			// Here result is the Callback field, not the bitmap local above; it is dropped once
			// the result is handled.
			result = null;
		}
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}
}
