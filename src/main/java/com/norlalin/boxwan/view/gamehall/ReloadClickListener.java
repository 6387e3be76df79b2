/*
 * Retry handler that reloads the home URL in the inner WebView and hides the failure hint shown
 * after a load fails with no history.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

	final GameHall_WebView webView;

	ReloadClickListener(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		webView.webView.loadUrl(webView.homeUrl);
		webView.failHintView.setVisibility(View.GONE);
	}
}
