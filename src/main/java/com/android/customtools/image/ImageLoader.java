package com.android.customtools.image;

import android.graphics.Bitmap;

import com.android.customtools.download.Requests;
import com.android.customtools.download.StringListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A null URL is ignored. A URL found by a linear search of entries is delivered at once through
 * onBitmapLoaded, on the caller's thread. Otherwise the URL goes to Requests.postString with a
 * LoadCallback, which decodes the result or asks for a retry.
 */
class ImageLoader {

	private static ArrayList entries = new ArrayList();

	private static Bitmap lookup(String pUrl) {
		Bitmap result = null;
		for (Iterator i = entries.iterator(); i.hasNext();) {
			CacheEntry item = (CacheEntry) i.next();
			if (item.url.equals(pUrl)) {
				result = item.bitmap;
				break;
			}
		}
		return result;
	}

	static void load(String pUrl, ImageCallback pCallback) {
		if (pUrl == null) {
			// nothing
		} else {
			Bitmap bitmap = lookup(pUrl);
			if (bitmap != null) {
				pCallback.onBitmapLoaded(bitmap);
			} else {
				StringListener l = new LoadCallback(pUrl, pCallback);
				Requests.postString(pUrl, null, l);
			}
		}
	}
}
