/*
 * Handles load failures and link navigation in the game hall WebView. A failed load picks a
 * message from the error code. The view then goes back a page and shows a toast, or, with no
 * history, hides the WebView and shows the failure hint instead.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ToastHelper;

class GameHallWebViewClient extends WebViewClient {

	final GameHall_WebView webView;

	GameHallWebViewClient(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		String message;
		// Bad or unsupported URLs share one message, timeouts and I/O errors share another, and
		// every other code gets the generic network failure text.
		switch (errorCode) {
		case ERROR_BAD_URL:
		case ERROR_UNSUPPORTED_SCHEME:
			message = webView.getContext().getString(R.string.web_page_error_url);
			break;
		case ERROR_TIMEOUT:
		case ERROR_IO:
			message = webView.getContext().getString(R.string.web_page_net_timeout);
			break;
		default:
			message = webView.getContext().getString(R.string.web_page_net_fail);
			break;
		}
		if (webView.webView.canGoBack()) {
			webView.webView.goBack();
			ToastHelper.show(message);
		} else {
			webView.webView.setVisibility(View.GONE);
			webView.failHintMessage.setText(message);
			webView.failHintView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link loads in this same view, and returning true tells the WebView the URL has
		// been handled here.
		view.loadUrl(url);
		return true;
	}
}
