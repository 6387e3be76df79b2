/*
 * Moves a finished download task from the running list to the finished list. It is posted with
 * runOnUiThread because it changes views.
 */
package com.norlalin.boxwan.activity;

import com.download.task.DownloadTask;

class RefreshDownloadsRunnable implements Runnable {
	final DownloadManageActivity activity;
	RefreshDownloadsRunnable(DownloadManageActivity activity,DownloadTask task) {
		this.activity = activity;
		this.task = task;
	}

	private final DownloadTask task;
	
	public void run() {
		activity.downloadingView.removeItem(task);
		activity.finishedView.addItem(task);
	}
}
