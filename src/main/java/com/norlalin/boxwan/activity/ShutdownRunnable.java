/*
 * Runs FileCache.cleanOldFiles on the thread that GamesActivity.onDestroy starts, away from the UI
 * thread.
 */
package com.norlalin.boxwan.activity;

import com.android.customtools.FileCache;

class ShutdownRunnable implements Runnable{
	final GamesActivity activity;
	ShutdownRunnable(GamesActivity activity) {
		this.activity = activity;
	}
	public void run() {
		FileCache.cleanOldFiles();
	}
}
