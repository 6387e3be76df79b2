/*
 * One callback taking a changed task. DownloadManager hands it to the store it wraps.
 */
package com.download.task;

public interface TaskChangeListener
{

	public abstract void onTaskChanged(DownloadTask task);
}
