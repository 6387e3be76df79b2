package com.download.task;

import android.graphics.drawable.Drawable;

/**
 * Download state. Status is a byte code, and sizes and progress are counted in bytes.
 */
public interface DownloadTask
{

	/**
	 * Status of a paused task; resumeTask only restarts tasks in this status or failed (4).
	 */
	public static final byte STATE_PAUSED = 2;

	public abstract void setStatus(byte status);

	public abstract void setIcon(Drawable drawable);

	public abstract void setListener(TaskStatusListener listener);

	public abstract void setPath(String path);

	public abstract boolean addHeader(String name, String value);

	public abstract byte getStatus();

	public abstract void setUrl(String url);

	public abstract void removeListener(TaskStatusListener listener);

	public abstract void setDownloadedBytes(long bytes);

	public abstract boolean isRunning();

	public abstract void setMimeType(String mimeType);

	public abstract String getPath();

	public abstract void setTotalBytes(long bytes);

	/**
	 * Sets both counters in one call.
	 */
	public abstract void setProgress(long downloadedBytes, long totalBytes);

	public abstract String getMimeType();

	public abstract String getUrl();

	public abstract long getTotalBytes();

	public abstract long getDownloadedBytes();

	public abstract String getName();

	public abstract String getSpeedText(boolean flag);

	public abstract String getDescription();

	public abstract String getErrorMessage();

	public abstract Drawable getIcon();
}
