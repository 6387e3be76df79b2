package com.norlalin.boxwan.view.gamehall;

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

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(0);
        this.progress.failView.setVisibility(8);
        this.progress.pauseView.setVisibility(8);
        this.progress.doingView.setVisibility(0);
        this.progress.progressImage.setActive(false);
        this.progress.progressText.setText(R.string.game_hall_hint_waiting);
        if (this.notifyWait) {
            this.progress.notifyListener(this.task);
        }
    }
}
