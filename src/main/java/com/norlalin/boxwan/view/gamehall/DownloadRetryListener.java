/*
 * Handles the retry button of a game download dialog. The steps match DownloadConfirmListener: a
 * cached "<package>.apk" is installed when it parses and isVersionNewer(cached version, update
 * version) is false. Otherwise the file is removed and a fresh DownloadTask is started, reporting
 * to the item's progress view.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.download.manager.DownloadTask;
import com.download.task.DownloadException;
import com.download.task.DownloadManager;
import com.android.customtools.FileCache;
import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.model.game.GameToUpdate;
import com.norlalin.boxwan.view.ToastHelper;

import java.io.File;

class DownloadRetryListener implements DialogInterface.OnClickListener {

	final GameItemClickListener owner;
	
	private final GameHall_Item_Progress progress;
	private final DownloadManager downloader;
	private final GameToShow game;
	private final GameToUpdate update;

	DownloadRetryListener(GameItemClickListener owner,
			GameToShow game,
			GameToUpdate update,
			GameHall_Item_Progress progress,
			DownloadManager downloader) {
		this.owner = owner;
		this.game = game;
		this.update = update;
		this.progress = progress;
		this.downloader = downloader;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		File apk = new File(FileCache.getApkDir(), game.packageName + ".apk");
		if (apk.exists()) {
			ApkInfo info = ApkInfo.parse(owner.line.getContext(), apk.getAbsolutePath());
			// When info is null, the cached file cannot be trusted as this game, so it is deleted
			// and downloaded again, just like an outdated file.
			if (info != null && !ClientUpdateManager.isVersionNewer(info.versionName, update.version)) {
				GameClientApplication.installPackage(apk.getAbsolutePath(), info);
				return;
			} else {
				// The stale or unreadable file is deleted before downloading so the new task,
				// which reuses the name "<package>.apk", starts from nothing.
				apk.delete();
			}
		}
		// The title is a corner bracket plus the game name plus a localized suffix. The progress
		// view both receives progress and listens for state changes.
		DownloadTask task = new DownloadTask(update.url, progress, game.packageName + ".apk",
				"「" + game.name + owner.line.getContext().getString(R.string.game_hall_downloading_subname),
				game.iconUrl);
		task.setIcon(game.icon);
		task.setListener(progress);
		try {
			// A DownloadException undoes the progress view's state and shows the exception message
			// in a toast that replaces any toast already shown.
			downloader.checkStorageAndStart(owner.line, task, progress);
		} catch (DownloadException e) {
			progress.resetState();
			ToastHelper.showReplacing(e.getMessage());
		}
	}
}
