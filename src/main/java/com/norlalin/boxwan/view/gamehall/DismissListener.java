/*
 * Dialog button handler used with DownloadManager_Finished that only closes the dialog and changes
 * nothing in the list.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final DownloadManager_Finished list;

    DismissListener(DownloadManager_Finished list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
