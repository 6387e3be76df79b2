package com.download.task;

/**
 * Per-task callbacks. onFileNameExists returns true to save under another name.
 */
public interface TaskStatusListener
{

	public abstract void onStatusChanged(DownloadTask task, byte status);

	public abstract void onStatusChanged(DownloadTask task, byte status, Object extra);

	public abstract boolean onFileNameExists(DownloadTask task, String url, String fileName);

	public abstract void onProgress(DownloadTask task, long totalBytes, long downloadedBytes);
}
