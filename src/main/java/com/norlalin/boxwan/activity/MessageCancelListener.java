/*
 * Handles the cancel button of the push message dialog by dismissing the dialog and finishing the
 * message activity.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnClickListener {
	final MessageActivity activity;

	MessageCancelListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
