package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

class ProgressUpdateRunnable implements Runnable {
    final GameHall_Item_Progress progress;
    private final long downloaded;
    private final long total;
    private final DownloadTask task;

    ProgressUpdateRunnable(GameHall_Item_Progress progress, long downloaded, long total, DownloadTask downloadTask) {
        this.progress = progress;
        this.downloaded = downloaded;
        this.total = total;
        this.task = downloadTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.progress.setVisibility(0);
        this.progress.failView.setVisibility(8);
        this.progress.pauseView.setVisibility(8);
        this.progress.doingView.setVisibility(0);
        this.progress.progressText.setText(String.valueOf(this.progress.calcPercent(this.downloaded, this.total)) + "%");
        if (this.progress.listener != null) {
            this.progress.listener.onCancel(this.task);
        }
    }
}
