/*
 * No-button handler for the low-free-space dialog. It closes the dialog and reports the task as
 * stopped to the host, passing back the original target object.
 */
package com.download.task;

import android.content.DialogInterface;

class DenyClickListener
	implements android.content.DialogInterface.OnClickListener
{

	DenyClickListener(DownloadManager manager, DownloadHost host, DownloadTask task, Object obj)
	{
		this.manager = manager;
		callback = host;
		this.task = task;
		target = obj;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		callback.onTaskStop(task, target);
	}

	final DownloadManager manager;
	private final DownloadHost callback;
	private final DownloadTask task;
	private final Object target;
}
