/*
 * Shows the progress view with its fail child visible and its pause and doing children gone. The
 * task is passed to notifyListener only when notifyDone is true, so a caller can change the
 * display without notifying anyone.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class ProgressResetRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final boolean notifyDone;
    private final DownloadTask task;

    ProgressResetRunnable(GameHall_Item_Progress progress, boolean notifyDone, DownloadTask task) {
        this.progress = progress;
        this.notifyDone = notifyDone;
        this.task = task;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.VISIBLE);
        this.progress.failView.setVisibility(View.VISIBLE);
        this.progress.pauseView.setVisibility(View.GONE);
        this.progress.doingView.setVisibility(View.GONE);
        if (this.notifyDone) {
            this.progress.notifyListener(this.task);
        }
    }
}
