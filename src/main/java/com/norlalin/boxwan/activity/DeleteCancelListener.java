/*
 * Handles the cancel button of the delete-game dialog by only dismissing it, so the game stays
 * installed.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final GamesActivity activity;

	DeleteCancelListener(GamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
