/*
 * Runs the game hall: a ViewPager of game pages with a page indicator. The pages are my games, hot
 * games, more games and, when AppConstants.needToShowAppPage is set, hot apps. Each page fragment
 * stores its container view into this activity's package fields, and refreshPages fills those
 * containers from GameClientApplication.gameSession. The filling happens once on first window
 * focus and again whenever the session reports new data or a game change. Key presses go first to
 * the visible page's container, and long-pressing a tagged game opens an uninstall prompt.
 */
package com.norlalin.boxwan.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPagerIndicator;
import android.view.KeyEvent;
import android.view.View;

import com.norlalin.boxwan.BaseAppStateListenerActivity;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.AppConstants;
import com.norlalin.boxwan.model.game.GameListener;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.view.BlueDialog;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.gamehall.GameHall_GamesPage_GameContainer;
import com.norlalin.boxwan.view.gamehall.GameHall_Games_OneLine;
import com.norlalin.boxwan.view.gamehall.KeyHandler;

/**
 * 游戏大厅
 */
public class GamesActivity extends BaseAppStateListenerActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, GameListener {
	private static final String		TAG					= GamesActivity.class.getSimpleName();

	/**
	 * [0,n)
	 */
	private static final int		defaultPage;

	/**
	 * [0,n)
	 */
	private int						currentPage			= 1;

	private GamesPagerAdapter		pagerAdapter;

	private ViewPager				pager;

	GameHall_GamesPage_GameContainer	myGamesContainer;

	GameHall_GamesPage_GameContainer	hotGamesContainer;

	GameHall_Games_OneLine				hotBottomLine;

	GameHall_GamesPage_GameContainer	hotAppContainer;

	/**
	 * Set after the first focused load, so onWindowFocusChanged runs refreshPages and the
	 * indicator setup only once.
	 */
	private boolean					pagesLoaded;

	private ViewPagerIndicator		indicator;

	int								lastPage			= 1;

	/**
	 * Every container is sized with hotGamesContainer's height. Only the my-games container gets
	 * this activity as its last argument, and the hot-app container is filled only when that page
	 * exists. An exception, such as a container still null before its fragment view is created, is
	 * dropped and the rest of the refresh is skipped.
	 */
	final void refreshPages() {
		try {
			myGamesContainer.loadGames(GameClientApplication.gameSession.getInstalledGames(), hotGamesContainer.getHeight(), this);
			hotGamesContainer.loadGames(GameClientApplication.gameSession.getHotGames(), hotGamesContainer.getHeight(), null);
			hotBottomLine.populate(GameClientApplication.gameSession.getBottomGames(), 0, 4, null);
			if (AppConstants.needToShowAppPage) {
				hotAppContainer.loadGames(GameClientApplication.gameSession.getAppHotGames(), hotGamesContainer.getHeight(), null);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onGameChanged(int code, String text) {
		// refreshPages touches views, so the refresh is posted to the UI thread.
		runOnUiThread(new RefreshGamesOnPageLoad(this));
	}

	@Override
	protected void initActivity(Bundle savedState) {
		LogUtil.logDebug(TAG, TAG + ".initActivity()...");

		setContentView(R.layout.game_hall);
		pagerAdapter = new GamesPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.game_hall_flipper);
		pager.setAdapter(pagerAdapter);
		// A limit of count minus one keeps every page alive, so the container fields set by the
		// fragments stay filled for refreshPages. With four pages the limit is 3.
		pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
		// The pager opens on defaultPage instead of page 1 only on first run, and only when
		// needToLocateToAppPage is set. The first-run flag is cleared either way.
		if (GameClientApplication.appSettings.isAppFirstRun()) {
			if (AppConstants.needToLocateToAppPage)
				currentPage = defaultPage;
			GameClientApplication.appSettings.markAppNotFirstRun();
		}
		pager.setCurrentItem(currentPage);
		indicator = (ViewPagerIndicator) findViewById(R.id.game_hall_indicator);
		indicator.setOnPageChangeListener(this);

		// Registers this activity to receive onGameChanged callbacks from the game session.
		GameClientApplication.gameSession.setListener(this);
	}

	@Override
	public void onDataReady() {
		super.onDataReady();
		runOnUiThread(new RefreshGamesOnUpdate(this));
	}

	@Override
	public void onPageSelected(int position) {
		// 离开我的游戏页时退出编辑模式
		if (position != 0) {
			myGamesContainer.setEditMode(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	static {
		// Page indices follow GamesPagerAdapter.getItem. Index 3 is the hot-app page, which exists
		// only when needToShowAppPage is set; otherwise the default is 1, the hot page.
		if (AppConstants.needToShowAppPage)
			defaultPage = 3;
		else
			defaultPage = 1;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug(TAG, TAG + ".onCreate()...");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Old cached files are cleaned on a separate thread, so that work is kept off the UI
		// thread.
		Thread shutdown = new Thread(new ShutdownRunnable(this));
		shutdown.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		GamesPageFragment currentPage = pagerAdapter.getItem(pager.getCurrentItem());
		KeyHandler container = currentPage.getContainer();
		// A container that handles the key ends processing. A null container, meaning its view is
		// not created yet, or an unhandled key falls through. Back then opens the quit dialog and
		// counts as handled, and any other key goes to the base class.
		if (container == null || !container.onKey(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				new BlueDialog(this).setMessage(R.string.ask_quit).setLeftButton(R.string.btn_yes, new ExitDialogListener(this))
						.setRightButton(R.string.btn_no, new QuitCancelListener(this)).show();
			} else {
				processed = super.onKeyDown(keyCode, event);
			}
		}
		return processed;
	}

	@Override
	public boolean onLongClick(View v) {
		Object tag = v.getTag();
		boolean processed;
		// Only views tagged with a GameToShow open the prompt. Its message is the delete hint
		// string, then the game name, then 」？. Returning false leaves the long click unhandled.
		if ((tag != null) && (tag instanceof GameToShow)) {
			GameToShow game = (GameToShow) tag;
			ConfigDialog dlg = new ConfigDialog(this);
			dlg.setMessage(new StringBuilder(getString(R.string.game_hall_hint_delete)).append(game.name).append("」？").toString())
					.setIcon(R.drawable.alert_image).setLeftButton(R.string.btn_delete, new DeleteGameListener(this, game))
					.setRightButton(R.string.btn_cancel, new DeleteCancelListener(this)).show();
			processed = true;
		} else {
			processed = false;
		}
		return processed;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.logDebug(TAG, TAG + ".onWindowFocusChanged: " + hasFocus);
		// Pages are filled on first focus because the views have been laid out by then, so
		// hotGamesContainer.getHeight() gives a real size. The indicator is attached to the pager
		// at currentPage in the same step.
		if (!pagesLoaded && hasFocus) {
			refreshPages();
			indicator.setViewPager(pager, currentPage);
			pagesLoaded = true;
		}
	}
}
