/*
 * A RelativeLayout page that satisfies the KeyHandler type GameHall_GamesFlipper requires in
 * addView; onShow, onHide and setup do nothing and onKey returns false for every key, so it reacts
 * to no flipper or key callbacks.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class GameHall_GamesFlipperPage extends RelativeLayout implements KeyHandler {

	public GameHall_GamesFlipperPage(Context context) {
		super(context);
		setup();
	}

	public GameHall_GamesFlipperPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public GameHall_GamesFlipperPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onHide() {
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		
	}
	
}
