/*
 * Hides the progress view while keeping its layout space, then reports the task through the view's
 * notifyListener rather than calling onComplete directly.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class ProgressHideRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressHideRunnable(GameHall_Item_Progress progress, DownloadTask task) {
        this.progress = progress;
        this.task = task;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.INVISIBLE);
        this.progress.notifyListener(this.task);
    }
}
