package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

class ProgressHideRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressHideRunnable(GameHall_Item_Progress progress, DownloadTask task) {
        this.progress = progress;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(4);
        this.progress.notifyListener(this.task);
    }
}
