package com.norlalin.boxwan.activity;

import com.download.task.DownloadTask;

class RefreshDownloadsRunnable implements Runnable {
	final DownloadManageActivity activity;
	RefreshDownloadsRunnable(DownloadManageActivity activity2,DownloadTask item) {
		this.activity = activity2;
		downloadItem = item;
	}

	private final DownloadTask downloadItem;
	
	public void run() {
		activity.downloadingView.removeItem(downloadItem);
		activity.finishedView.addItem(downloadItem);
	}
}
