package com.norlalin.boxwan.activity;

class RefreshGamesOnUpdate implements Runnable{
	final GamesActivity activity;

	RefreshGamesOnUpdate(GamesActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public void run() {
		activity.refreshPages();
	}
	
}
