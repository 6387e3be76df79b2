package com.android.customtools.image;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable wrapping each unprocessed bitmap an AnimatedImageView shows.
 */
public interface DrawableListener {

	void onDrawableReady(Drawable drawable);
}
