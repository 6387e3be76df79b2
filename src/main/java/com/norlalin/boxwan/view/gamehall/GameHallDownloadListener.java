/*
 * Turns a download started from the game hall web page into an APK download through the web view's
 * downloader, with no progress view attached.
 */
package com.norlalin.boxwan.view.gamehall;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.download.manager.DownloadTask;
import com.download.task.DownloadException;
import com.norlalin.boxwan.view.ToastHelper;

class GameHallDownloadListener implements DownloadListener {
	
	final GameHall_WebView webView;

	GameHallDownloadListener(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		// Every file saved from the page gets an .apk suffix. For example, a guessed name game.bin
		// becomes game.bin.apk.
		if (!fileName.endsWith(".apk")) {
			fileName += ".apk";
		}
		DownloadTask task = new DownloadTask(url, null, fileName);
		try {
			// A DownloadException from the storage check or the start is reported only as a
			// replacing toast, because there is no progress view to reset.
			webView.downloader.checkStorageAndStart(webView, task, null);
		} catch (DownloadException e) {
			ToastHelper.showReplacing(e.getMessage());
		}
	}
}
