/*
 * Closes the dialog that reports the click, for any value of which, and changes no other state.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class WebViewDismissListener implements DialogInterface.OnClickListener {

	final GameHall_WebView webView;
	
	WebViewDismissListener(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
