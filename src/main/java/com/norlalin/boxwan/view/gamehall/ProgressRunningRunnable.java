/*
 * Switches a GameHall_Item_Progress to its downloading look and writes the percentage, then passes
 * the task to the item's listener; it changes views, so it must run on the UI thread.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class ProgressRunningRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressRunningRunnable(GameHall_Item_Progress progress, DownloadTask downloadTask) {
        this.progress = progress;
        this.task = downloadTask;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.VISIBLE);
        this.progress.failView.setVisibility(View.GONE);
        this.progress.pauseView.setVisibility(View.GONE);
        this.progress.doingView.setVisibility(View.VISIBLE);
        this.progress.progressImage.setActive(true);
        // calcPercent works the percentage out from the task's downloaded and total byte counts
        // when run() executes, not when the runnable is made.
        this.progress.progressText.setText(this.progress.calcPercent(this.task.getDownloadedBytes(), this.task.getTotalBytes()) + "%");
        this.progress.notifyListener(this.task);
    }
}
