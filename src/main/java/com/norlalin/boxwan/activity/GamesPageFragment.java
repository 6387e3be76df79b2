/*
 * Base class for game hall pages; each page exposes the container that receives key events.
 */
package com.norlalin.boxwan.activity;

import android.support.v4.app.Fragment;

import com.norlalin.boxwan.view.gamehall.KeyHandler;

abstract class GamesPageFragment extends Fragment {
	abstract KeyHandler getContainer();
}
