/*
 * Button handler for the dialog that checkStorageAndStart shows when external storage is
 * unavailable. It closes the dialog and reports the task as stopped to the host, passing back the
 * same target object.
 */
package com.download.task;

import android.content.DialogInterface;

class AcknowledgeClickListener
	implements android.content.DialogInterface.OnClickListener
{

	AcknowledgeClickListener(DownloadManager manager, DownloadHost host, DownloadTask task, Object obj)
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
