/*
 * Confirm handler for DownloadManager_Finished_old: it deletes the file at the stored path through
 * FileCache, removes the entry's row from the owner, then closes the dialog.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.android.customtools.FileCache;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadEntry_old entry;
    private final String filePath;
    final DownloadManager_Finished_old owner;

    DeleteConfirmListener(DownloadManager_Finished_old owner, String path, DownloadEntry_old downloadEntry) {
        this.owner = owner;
        this.filePath = path;
        this.entry = downloadEntry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileCache.deletePath(this.filePath);
        this.owner.removeView(this.entry.view);
        dialog.dismiss();
    }
}
