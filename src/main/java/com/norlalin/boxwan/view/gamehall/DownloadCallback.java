/*
 * Receives events from a download progress view: progress ticks, state changes, and completion
 * together with the reporting view.
 */
package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

public interface DownloadCallback {
    void onProgressChanged(DownloadTask task);

    void onComplete(GameHall_Item_Progress progress, DownloadTask task);

    void onStateChanged(DownloadTask task);
}
