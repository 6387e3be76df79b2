package com.android.customtools.image;

import android.graphics.Bitmap;

/**
 * Pairs a URL with its bitmap for ImageLoader's in-memory lookup.
 */
class CacheEntry {

	String url;

	Bitmap bitmap;
}
