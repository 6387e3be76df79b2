/*
 * Yes-button handler for the low-free-space dialog. It closes the dialog and tells the host to
 * start the task, passing back the target object given to checkStorageAndStart.
 */
package com.download.task;

import android.content.DialogInterface;

class ConfirmClickListener
	implements android.content.DialogInterface.OnClickListener
{

	ConfirmClickListener(DownloadManager manager, DownloadHost host, DownloadTask task, Object obj)
	{
		this.manager = manager;
		callback = host;
		this.task = task;
		target = obj;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		callback.onTaskStart(task, target);
	}

	final DownloadManager manager;
	private final DownloadHost callback;
	private final DownloadTask task;
	private final Object target;
}
