/*
 * Calls GamesActivity.refreshPages when posted to the UI thread after a game change.
 */
package com.norlalin.boxwan.activity;

class RefreshGamesOnPageLoad implements Runnable{
	final GamesActivity activity;
	RefreshGamesOnPageLoad(GamesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.refreshPages();
	}
}
