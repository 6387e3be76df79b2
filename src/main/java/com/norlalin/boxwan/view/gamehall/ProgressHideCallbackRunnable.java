/*
 * Hides the progress view while keeping its layout space, since INVISIBLE is used rather than
 * GONE. When a DownloadCallback is attached, it reports onComplete with the view and the task.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class ProgressHideCallbackRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressHideCallbackRunnable(GameHall_Item_Progress progress, DownloadTask task) {
        this.progress = progress;
        this.task = task;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.INVISIBLE);
        if (this.progress.listener != null) {
            this.progress.listener.onComplete(this.progress, this.task);
        }
    }
}
