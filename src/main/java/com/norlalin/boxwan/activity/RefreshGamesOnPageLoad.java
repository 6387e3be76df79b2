package com.norlalin.boxwan.activity;

class RefreshGamesOnPageLoad implements Runnable{
	final GamesActivity activity;
	RefreshGamesOnPageLoad(GamesActivity activity2) {
		this.activity = activity2;
	}
	@Override
	public void run() {
		activity.refreshPages();
	}
}
