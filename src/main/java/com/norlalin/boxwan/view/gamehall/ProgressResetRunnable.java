package com.norlalin.boxwan.view.gamehall;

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

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(0);
        this.progress.failView.setVisibility(0);
        this.progress.pauseView.setVisibility(8);
        this.progress.doingView.setVisibility(8);
        if (this.notifyDone) {
            this.progress.notifyListener(this.task);
        }
    }
}
