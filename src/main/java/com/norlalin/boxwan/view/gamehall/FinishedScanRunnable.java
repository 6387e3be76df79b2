/*
 * Parses each given file as an APK and hands the result, with the child row at the same index, to
 * the list's postThumbnail. The whole loop holds the list's monitor, and a file that fails to
 * parse is skipped without ending the loop.
 */
package com.norlalin.boxwan.view.gamehall;

import com.norlalin.boxwan.model.ApkInfo;

import java.io.File;

class FinishedScanRunnable implements Runnable {
    final DownloadManager_Finished list;
    private final File[] files;

    FinishedScanRunnable(DownloadManager_Finished list, File[] files) {
        this.list = list;
        this.files = files;
    }

    @Override
    public void run() {
        synchronized (this.list) {
            for (int i = 0; i < this.files.length; i++) {
                try {
                    File file = this.files[i];
                    ApkInfo apk = ApkInfo.parse(this.list.getContext(), file.getAbsolutePath());
                    // files[i] is paired with child i, so the rows must have been added in the
                    // same order as the array.
                    this.list.postThumbnail(this.list.getChildAt(i), apk, file);
                } catch (Exception e) {
                }
            }
        }
    }
}
