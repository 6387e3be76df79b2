/*
 * Forwards WebView chrome events to GameHall_WebView. Load progress goes to its progress bar
 * helper. A received page title goes to its callback, but only when one is set.
 */
package com.norlalin.boxwan.view.gamehall;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GameHallChromeClient extends WebChromeClient {

	final GameHall_WebView webView;

	GameHallChromeClient(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		webView.webProgressBar.updateProgress(view, webView.progressBar, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (webView.callback != null) {
			webView.callback.onTitleReceived(title);
		}
	}
}
