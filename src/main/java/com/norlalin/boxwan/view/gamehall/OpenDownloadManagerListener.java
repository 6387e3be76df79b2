/*
 * When a dialog button is clicked, this opens DownloadManageActivity using the web view's context
 * and then dismisses the dialog.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;
import android.content.Intent;

import com.norlalin.boxwan.activity.DownloadManageActivity;

class OpenDownloadManagerListener implements DialogInterface.OnClickListener {

	final GameHall_WebView webView;
	
	OpenDownloadManagerListener(GameHall_WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(webView.getContext(), DownloadManageActivity.class);
		webView.getContext().startActivity(intent);
		dialog.dismiss();
	}
}
