package com.download.task;

/**
 * Per-task callbacks. onValidateHeader returns a boolean verdict on each header.
 */
public interface TaskStatusListener
{

	public abstract void onStatusChanged(DownloadTask task, byte status);

	public abstract void onStatusChanged(DownloadTask task, byte status, Object extra);

	public abstract boolean onValidateHeader(DownloadTask task, String name, String value);

	public abstract void onProgress(DownloadTask task, long downloadedBytes, long totalBytes);
}
