package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    private final DownloadItemHolder entry;
    final DownloadManager_Downloading list;

    CancelDownloadListener(DownloadManager_Downloading list, DownloadItemHolder downloadItemHolder) {
        this.list = list;
        this.entry = downloadItemHolder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.list.taskManager.enqueueTask(this.entry.task, true);
        this.list.removeView(this.entry.view);
        this.list.updateTitle();
        dialogInterface.dismiss();
    }
}
