package com.norlalin.boxwan.activity;

import com.android.customtools.FileCache;

class ShutdownRunnable implements Runnable{
	final GamesActivity activity;
	ShutdownRunnable(GamesActivity activity2) {
		this.activity = activity2;
	}
	public void run() {
		FileCache.cleanOldFiles();
	}
}
