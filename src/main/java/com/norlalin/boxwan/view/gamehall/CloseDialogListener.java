/*
 * Dialog button handler for the downloading list that only closes the dialog, leaving the list and
 * its tasks as they were.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final DownloadManager_Downloading list;

    CloseDialogListener(DownloadManager_Downloading list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
