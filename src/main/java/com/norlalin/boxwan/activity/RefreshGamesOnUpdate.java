/*
 * Calls GamesActivity.refreshPages when posted to the UI thread once session data is ready.
 */
package com.norlalin.boxwan.activity;

class RefreshGamesOnUpdate implements Runnable{
	final GamesActivity activity;

	RefreshGamesOnUpdate(GamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshPages();
	}
	
}
