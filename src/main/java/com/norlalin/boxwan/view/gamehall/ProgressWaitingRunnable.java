/*
 * Shows the progress view with only its doing child visible, sets the progress image inactive, and
 * replaces the percentage text with the waiting string. The task is passed to notifyListener only
 * when notifyWait is true, so a caller can change the display without notifying anyone.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;
import com.norlalin.boxwan.R;

class ProgressWaitingRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final boolean notifyWait;
    private final DownloadTask task;

    ProgressWaitingRunnable(GameHall_Item_Progress progress, boolean notifyWait, DownloadTask task) {
        this.progress = progress;
        this.notifyWait = notifyWait;
        this.task = task;
    }

    @Override
    public void run() {
        this.progress.setVisibility(View.VISIBLE);
        this.progress.failView.setVisibility(View.GONE);
        this.progress.pauseView.setVisibility(View.GONE);
        this.progress.doingView.setVisibility(View.VISIBLE);
        this.progress.progressImage.setActive(false);
        this.progress.progressText.setText(R.string.game_hall_hint_waiting);
        if (this.notifyWait) {
            this.progress.notifyListener(this.task);
        }
    }
}
