/*
 * Acts on the push message's download or update button. It reuses a cached apk when that apk's
 * version is current; otherwise it starts a new download and restarts the app.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;

import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.ApkInfo;
import com.android.customtools.FileCache;
import com.download.task.DownloadException;
import com.norlalin.boxwan.view.ToastHelper;

import java.io.File;
import java.io.IOException;

class MessageConfirmListener implements DialogInterface.OnClickListener {
	final MessageActivity activity;

	private final boolean isUpdate;

	MessageConfirmListener(MessageActivity activity, boolean isUpdate) {
		this.activity = activity;
		this.isUpdate = isUpdate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		File apkDir = new File(FileCache.getApkDir(), ".");
		File apkFile = new File(FileCache.getApkDir(), activity.pushMessage.packageName + ".apk");
		// packageName comes from the push message, so the built path is checked against the apk
		// directory. For example, with the directory /d/apk, a name of ../x resolves to /d/x.apk,
		// is rejected, and the activity finishes.
		if (!isInsideDir(apkDir, apkFile)) {
			activity.finish();
			return;
		}
		if (apkFile.exists()) {
			ApkInfo apkInfo = ApkInfo.parse(activity, apkFile.getAbsolutePath());
			// A cached apk that fails to parse, or for which isVersionNewer holds against the
			// pushed version, is deleted. Otherwise it is installed directly, with no download and
			// no restart.
			if ((apkInfo == null) || ClientUpdateManager.isVersionNewer(apkInfo.versionName, activity.pushMessage.version)) {
				apkFile.delete();
			} else {
				GameClientApplication.installPackage(apkFile.getAbsolutePath(), apkInfo);
				return;
			}
		}

		String name = activity.pushMessage.name;
		String description = isUpdate ? ("「" + activity.pushMessage.name + activity.getString(R.string.game_hall_downloading_subname)) : name;
		activity.downloadTask = new com.download.manager.DownloadTask(activity.pushMessage.url, null, apkFile.getName(), description, activity.pushMessage.icon);
		try {
			GameClientApplication.downloadManager.checkStorageAndStart(activity, activity.downloadTask, null);
		} catch (DownloadException e) {
			ToastHelper.showReplacing(e.getMessage());
		}
		// Runs even when starting the download threw an exception.
		activity.restartApp();
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as /d/apk2 from matching /d/apk. An
			// IOException counts as outside the directory.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
