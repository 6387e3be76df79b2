package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

class ProgressCompleteRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final DownloadTask task;

    ProgressCompleteRunnable(GameHall_Item_Progress progress, DownloadTask downloadTask) {
        this.progress = progress;
        this.task = downloadTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(0);
        this.progress.failView.setVisibility(8);
        this.progress.pauseView.setVisibility(8);
        this.progress.doingView.setVisibility(0);
        this.progress.progressImage.setActive(true);
        this.progress.progressText.setText(String.valueOf(this.progress.calcPercent(this.task.getDownloadedBytes(), this.task.getTotalBytes())) + "%");
        this.progress.notifyListener(this.task);
    }
}
