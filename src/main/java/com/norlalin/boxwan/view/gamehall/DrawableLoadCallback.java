/*
 * Receives a loaded drawable and stores it as the icon of the download task and of the game, each
 * only when non-null, so either target may be omitted.
 */
package com.norlalin.boxwan.view.gamehall;

import android.graphics.drawable.Drawable;

import com.android.customtools.image.DrawableListener;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.model.game.GameToShow;

class DrawableLoadCallback implements DrawableListener {
	DownloadTask task;
	GameToShow game;
	DrawableLoadCallback(DownloadTask task, GameToShow game) {
		this.task = task;
		this.game = game;
	}

	@Override
	public void onDrawableReady(Drawable drawable) {
		if (task != null) {
			task.setIcon(drawable);
		}
		if (game != null) {
			game.icon = drawable;
		}
	}
}
