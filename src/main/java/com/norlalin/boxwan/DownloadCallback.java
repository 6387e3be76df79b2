package com.norlalin.boxwan;

import com.download.task.DownloadTask;

/**
 * Callers implement this to be told when a DownloadTask finishes, along with a status flag.
 */
public interface DownloadCallback {
    boolean isStopRequested();
    void onDownloadFinished(DownloadTask task, boolean status);
}
