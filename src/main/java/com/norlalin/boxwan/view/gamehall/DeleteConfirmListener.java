package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.android.customtools.FileCache;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadEntry2 entry;
    private final String filePath;
    final DwonloadManager_Finished_old owner;

    DeleteConfirmListener(DwonloadManager_Finished_old owner, String path, DownloadEntry2 downloadEntry) {
        this.owner = owner;
        this.filePath = path;
        this.entry = downloadEntry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        FileCache.deletePath(this.filePath);
        this.owner.removeView(this.entry.view);
        dialog.dismiss();
    }
}
