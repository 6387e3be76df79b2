/*
 * Plain holder that pairs a row View with the DownloadTask it displays. Both fields are non-final,
 * so they can be reassigned after construction.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

import com.download.task.DownloadTask;

class DownloadItemHolder {

	final DownloadManager_Downloading owner;
	
	View view;
	DownloadTask task;

	DownloadItemHolder(DownloadManager_Downloading owner, View view, DownloadTask task) {
		this.owner = owner;
		this.view = view;
		this.task = task;
	}

}
