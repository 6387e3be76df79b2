/*
 * Supplies the game hall's fixed set of page fragments by index. All fragments are built once in
 * the constructor, and getItem returns the same instances on every call.
 */
package com.norlalin.boxwan.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norlalin.boxwan.model.AppConstants;

public class GamesPagerAdapter extends FragmentPagerAdapter {

	/**
	 * 我的游戏
	 */
	GamesPageFragment	myPage;

	/**
	 * 热门游戏
	 */
	GamesPageFragment	hotPage;

	/**
	 * 更多游戏
	 */
	GamesPageFragment	morePage;

	/**
	 * 热门应用
	 */
	GamesPageFragment	hotAppPage;

	final GamesActivity	activity;

	public GamesPagerAdapter(GamesActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
		myPage = new MyPageFragment(activity);
		hotPage = new HotPageFragment(activity);
		morePage = new MoreGamesPage(activity);
		if (AppConstants.needToShowAppPage)
			hotAppPage = new HotAppPageFragment(activity);
	}
	
	@Override
	public GamesPageFragment getItem(int position) {
		// Positions 0 to 3 map to the my, hot, more and hot-app pages, and any other position
		// gives null. hotAppPage stays null when getCount returns 3.
		if (position == 0)
			return myPage;
		else if (position == 1)
			return hotPage;
		else if (position == 2)
			return morePage;
		else if (position == 3)
			return hotAppPage;
		else
			return null;
	}

	@Override
	public int getCount() {
		return AppConstants.needToShowAppPage ? 4 : 3;
	}

}
