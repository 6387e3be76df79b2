package com.norlalin.boxwan;

import com.download.task.DownloadTask;

/**
 * Callers implement this to be told when a DownloadTask finishes, along with whether to prompt for it.
 */
public interface DownloadCallback {
    boolean isReadyForTasks();
    void onDownloadFinished(DownloadTask task, boolean prompt);
}
