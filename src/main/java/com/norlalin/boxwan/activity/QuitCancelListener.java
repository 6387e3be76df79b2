/*
 * Handles the no button of the quit dialog by only dismissing it, so the game hall stays open.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;

class QuitCancelListener implements DialogInterface.OnClickListener {
	final GamesActivity activity;
	QuitCancelListener(GamesActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
