/*
 * Cancel handler for the no-external-storage dialog. Cancelling it reports the task as stopped,
 * just like its acknowledge button, and passes back the original target object.
 */
package com.download.task;

import android.content.DialogInterface;

class ManagerCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	ManagerCancelListener(DownloadManager manager, DownloadHost host, DownloadTask task, Object obj)
	{
		this.manager = manager;
		callback = host;
		this.task = task;
		target = obj;
	}

	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
		callback.onTaskStop(task, target);
	}

	final DownloadManager manager;
	private final DownloadHost callback;
	private final DownloadTask task;
	private final Object target;
}
