/*
 * Confirm handler for the finished list: deletes the file at the stored path through FileCache,
 * removes the matching DownloadEntry from the list with removeEntry, then closes the dialog.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.android.customtools.FileCache;

class RemoveItemListener implements DialogInterface.OnClickListener {
    final DownloadManager_Finished list;
    private final DownloadEntry entry;
    private final String path;

    RemoveItemListener(DownloadManager_Finished list, String path, DownloadEntry downloadEntry) {
        this.list = list;
        this.path = path;
        this.entry = downloadEntry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileCache.deletePath(this.path);
        this.list.removeEntry(this.entry);
        dialog.dismiss();
    }
}
