package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final DownloadManager_Downloading list;

    CloseDialogListener(DownloadManager_Downloading list) {
        this.list = list;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
