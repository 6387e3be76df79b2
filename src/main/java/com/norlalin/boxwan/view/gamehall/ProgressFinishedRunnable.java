package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

class ProgressFinishedRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressFinishedRunnable(GameHall_Item_Progress progress, DownloadTask downloadTask) {
        this.progress = progress;
        this.task = downloadTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(0);
        this.progress.failView.setVisibility(8);
        this.progress.pauseView.setVisibility(0);
        this.progress.doingView.setVisibility(8);
        this.progress.notifyListener(this.task);
    }
}
