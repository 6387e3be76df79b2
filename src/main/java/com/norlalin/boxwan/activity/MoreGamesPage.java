/*
 * A fragment that inflates the more-games layout into a GameHall_GamesFlipperPageWeb, keeps that
 * view, returns it both as its content and from getContainer as the KeyHandler, and calls refresh
 * on it when destroyed.
 */
package com.norlalin.boxwan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.gamehall.GameHall_GamesFlipperPageWeb;
import com.norlalin.boxwan.view.gamehall.KeyHandler;

public class MoreGamesPage extends GamesPageFragment {

	final GamesActivity activity;
	private GameHall_GamesFlipperPageWeb page;
	
	public MoreGamesPage(GamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		page=(GameHall_GamesFlipperPageWeb) inflater.inflate(R.layout.game_hall_page_more, container, false);
		return page;
	}
	
	@Override
	KeyHandler getContainer() {
		// Returns null until onCreateView has run, because page is only assigned there.
		return page;
	}
	
	@Override
	public void onDestroy() {
		// The page is still null if the view was never created, so refresh is skipped.
		if(page!=null){
			page.refresh();
		}
		super.onDestroy();
	}
}
