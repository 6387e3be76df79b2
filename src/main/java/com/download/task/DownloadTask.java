/*
 * Describes one download as the manager handles it: its URLs, file and temp names, save directory,
 * byte counts, status byte, icon and TaskStatusListener callbacks. The manager records naming and
 * counters through the setters and reads them back through the getters.
 */
package com.download.task;

import android.graphics.drawable.Drawable;

public interface DownloadTask
{

	/**
	 * Status of a paused task; resumeTask only restarts tasks in this status or failed (4).
	 */
	public static final byte STATE_PAUSED = 2;

	public abstract void setStatus(byte status);

	public abstract void setIcon(Drawable drawable);

	public abstract void setListener(TaskStatusListener listener);

	public abstract void setFileName(String fileName);

	public abstract boolean shouldRenameExisting(String url, String fileName);

	public abstract byte getStatus();

	public abstract void setServerFileName(String serverFileName);

	public abstract void addListener(TaskStatusListener listener);

	public abstract void setDownloadedBytes(long bytes);

	public abstract boolean isResumable();

	public abstract void setSaveDir(String saveDir);

	public abstract String getUrl();

	public abstract void setTotalBytes(long bytes);

	/**
	 * Reports progress to the listeners; it does not store the counters.
	 */
	public abstract void setProgress(long totalBytes, long downloadedBytes);

	public abstract String getTempName();

	public abstract String getFileName();

	/**
	 * Byte counts are longs, so sizes beyond the int range fit.
	 */
	public abstract long getTotalBytes();

	public abstract long getDownloadedBytes();

	public abstract String getSaveDir();

	public abstract String getDownloadUrl(boolean firstRequest);

	public abstract String getDescription();

	public abstract String getIconUrl();

	public abstract Drawable getIcon();
}
