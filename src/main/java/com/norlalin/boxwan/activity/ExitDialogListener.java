/*
 * Handles the yes button of the quit dialog. It clears the application's initialized flag and then
 * finishes the game hall activity.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;

import com.norlalin.boxwan.GameClientApplication;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final GamesActivity activity;
	ExitDialogListener(GamesActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		GameClientApplication.setInitialized(false);
		activity.finish();
	}
}
