package com.android.customtools.image;

import android.graphics.Bitmap;

/**
 * Transforms a bitmap before display, applied only while isEnabled returns true.
 */
public interface ImageProcessor {

	boolean isEnabled();

	Bitmap process(Bitmap pInput);
}
