/*
 * Callbacks given to checkStorageAndStart: outcome notifications for a task, plus the Context used
 * to build its dialogs.
 */
package com.download.task;

import android.content.Context;

public interface DownloadHost
{

	public abstract void onTaskStart(DownloadTask task, Object obj);

	public abstract void onTaskStop(DownloadTask task, Object obj);

	public abstract void onTaskFinish(DownloadTask task, Object obj);

	public abstract Context getContext(Object obj);
}
