/*
 * Dialog button handler that cancels one running download: it removes the entry's task from the
 * task manager, drops its row from the list, refreshes the list title, then closes the dialog.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    private final DownloadItemHolder entry;
    final DownloadManager_Downloading list;

    CancelDownloadListener(DownloadManager_Downloading list, DownloadItemHolder downloadItemHolder) {
        this.list = list;
        this.entry = downloadItemHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.list.taskManager.removeTask(this.entry.task, true);
        this.list.removeView(this.entry.view);
        this.list.updateTitle();
        dialog.dismiss();
    }
}
