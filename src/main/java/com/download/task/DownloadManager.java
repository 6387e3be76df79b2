/*
 * Wraps the shared com.download.manager.DownloadManager store and adds a storage check before a
 * task is queued. checkStorageAndStart either queues the task at once and reports onTaskFinish, or
 * shows a dialog whose buttons and cancel handler later report start or stop through the host. The
 * remaining methods delegate to the store.
 */
package com.download.task;

import android.content.Context;
import android.text.format.Formatter;

import com.android.customtools.FileCache;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ConfigDialog;

import java.util.ArrayList;

public class DownloadManager
{

	public DownloadManager(Context context, TaskChangeListener listener, String savePath, boolean useProxy, String host, int port)
	{
		store = com.download.manager.DownloadManager.getInstance(context, listener, savePath, useProxy, host, port);
	}

	public DownloadTask getTask(String url)
	{
		return store.getTaskByUrl(url);
	}

	public ArrayList getAllTasks()
	{
		ArrayList list;
		// The copy is taken while holding the store's lock, and callers get a new list they can
		// change without touching the store.
		synchronized (store)
		{
			list = new ArrayList();
			list.addAll(store.getTasks());
		}
		return list;
	}

	public synchronized void checkStorageAndStart(DownloadHost host, DownloadTask task, Object context)
		throws DownloadException
	{
		// Without external storage the dialog offers only an acknowledge button. Both
		// acknowledging and cancelling report the task as stopped.
		if (!FileCache.isExternal)
		{
			Context dialogContext = host.getContext(context);
			ConfigDialog dialog = new ConfigDialog(dialogContext);
			dialog.setOnCancelListener(new ManagerCancelListener(this, host, task, context));
			dialog.setMessage(R.string.download_no_sdcard_dlg_msg).setIcon(R.drawable.alert_image).setLeftButton(R.string.btn_iknow, new AcknowledgeClickListener(this, host, task, context)).show();
		} else
		{
			// For example, with 50 MB free the dialog shows the formatted size. Yes calls
			// onTaskStart, while No or cancelling calls onTaskStop.
			long mem = FileCache.getAvailableBytes();
			// less than 100 MB free
			if (mem < 0x6400000L)
			{
				Context dialogContext = host.getContext(context);
				ConfigDialog dialog = new ConfigDialog(dialogContext);
				dialog.setOnCancelListener(new MemoryCancelListener(this, host, task, context));
				dialog.setMessage(dialogContext.getString(R.string.download_memery_limit, Formatter.formatFileSize(dialogContext, mem))).setIcon(R.drawable.alert_image).setLeftButton(R.string.btn_yes, new ConfirmClickListener(this, host, task, context)).setRightButton(R.string.btn_no, new DenyClickListener(this, host, task, context)).show();
			} else
			{
				// If addTask throws, onTaskFinish is skipped and the exception reaches the caller.
				addTask(task);
				host.onTaskFinish(task, context);
			}
		}
	}

	public synchronized boolean addTask(DownloadTask task)
		throws DownloadException
	{
		return store.addTask(task);
	}

	public boolean removeTask(DownloadTask task, boolean deleteTempFile)
	{
		// A null task is tolerated and reported as not removed.
		if (task != null)
			return store.removeTask(task, deleteTempFile);
		else
			return false;
	}

	public void pauseTask(DownloadTask task)
	{
		store.pauseTask(task);
	}

	public void resumeTask(DownloadTask task)
	{
		// Status 2 is the value DownloadTask names STATE_PAUSED. Setting it first lets the store's
		// resume accept the task even if it had another status.
		task.setStatus((byte)2);
		store.resumeTask(task);
	}

	private final com.download.manager.DownloadManager store;


}
