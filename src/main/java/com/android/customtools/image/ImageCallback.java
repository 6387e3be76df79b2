package com.android.customtools.image;

import android.graphics.Bitmap;

/**
 * Lets a loader hand back a decoded bitmap, or ask the receiver to retry after a failure.
 */
interface ImageCallback {

	void retry();

	void onBitmapLoaded(Bitmap pInput);
}
