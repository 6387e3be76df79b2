/*
 * Inflates the hot apps page and stores its container in GamesActivity.hotAppContainer.
 * refreshPages fills it, and onKeyDown sends key events to it through getContainer.
 */
package com.norlalin.boxwan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.gamehall.GameHall_GamesPage_GameContainer;
import com.norlalin.boxwan.view.gamehall.KeyHandler;

public class HotAppPageFragment extends GamesPageFragment {

	final GamesActivity activity;

	public HotAppPageFragment(GamesActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_hall_page_hot_app, container, false);
		activity.hotAppContainer = (GameHall_GamesPage_GameContainer) view.findViewById(R.id.game_hall_page_hot_app_container);
		return view;
	}

	@Override
	KeyHandler getContainer() {
		// Null until onCreateView has run; onKeyDown then treats the key as unhandled.
		return activity.hotAppContainer;
	}
}
