/*
 * Dismisses the dialog on any button click, regardless of the which argument, and changes no other
 * state.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class FinishedDismissListener implements DialogInterface.OnClickListener {

	final DownloadManager_Finished_old manager;
	
	FinishedDismissListener(DownloadManager_Finished_old manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
