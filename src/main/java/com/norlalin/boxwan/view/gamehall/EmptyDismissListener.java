/*
 * Dialog button listener whose only action is dismissing the dialog it belongs to, whichever
 * button was pressed.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class EmptyDismissListener implements DialogInterface.OnClickListener {

	final GameItemClickListener owner;

	EmptyDismissListener(GameItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
