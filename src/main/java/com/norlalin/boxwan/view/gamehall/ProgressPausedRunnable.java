/*
 * Switches a GameHall_Item_Progress to its paused look, showing only the pause view, and then
 * passes the task to the item's listener; it changes views, so it must run on the UI thread.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class ProgressPausedRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressPausedRunnable(GameHall_Item_Progress progress, DownloadTask downloadTask) {
        this.progress = progress;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.VISIBLE);
        this.progress.failView.setVisibility(View.GONE);
        this.progress.pauseView.setVisibility(View.VISIBLE);
        this.progress.doingView.setVisibility(View.GONE);
        this.progress.notifyListener(this.task);
    }
}
