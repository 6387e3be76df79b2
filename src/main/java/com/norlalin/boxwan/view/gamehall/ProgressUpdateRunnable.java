/*
 * Draws one progress step: it shows the view with only its doing child visible, writes
 * calcPercent's result followed by "%", and sends the task to onProgressChanged when a callback is
 * attached.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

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

    @Override
    public void run() {
        this.progress.setVisibility(View.VISIBLE);
        this.progress.failView.setVisibility(View.GONE);
        this.progress.pauseView.setVisibility(View.GONE);
        this.progress.doingView.setVisibility(View.VISIBLE);
        // The byte counts were captured when the runnable was built, so the text shows the
        // progress from that moment, not from when the runnable runs.
        this.progress.progressText.setText(this.progress.calcPercent(this.downloaded, this.total) + "%");
        if (this.progress.listener != null) {
            this.progress.listener.onProgressChanged(this.task);
        }
    }
}
