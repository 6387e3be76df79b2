/*
 * Queues downloaded tasks and installs them one at a time: it parses each APK and posts an install
 * prompt on the UI thread. While resumed, the activity receives data-sync events from the
 * application, and it reports itself ready for tasks only between onResume and onPause. On resume
 * it either starts its own queued task or, if none is queued, registers as the application's task
 * listener, which can hand it a task at once.
 */
package com.norlalin.boxwan;

import android.os.Bundle;
import android.util.Log;

import com.android.customtools.BaseTaskLogicalActivity;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.model.ApkInfo;

import java.util.ArrayList;

public abstract class BaseAppStateListenerActivity extends BaseTaskLogicalActivity
		implements SyncListener, DownloadCallback{

	private static final String logTag = BaseAppStateListenerActivity.class.getSimpleName();

	/**
	 * True only between onResume and onPause; isReadyForTasks returns this value.
	 */
	private boolean resumed;
	
	/**
	 * Set when an installation starts; while it is true, new tasks only join the queue.
	 */
	boolean busy;
	
	private ArrayList pendingTasks = new ArrayList();

	/**
	 * With tasks queued it reuses onDownloadFinished with a null task and prompt true, which adds
	 * nothing and starts the head unless busy.
	 */
	void drainPending(){
		if(pendingTasks.size() > 0){
			onDownloadFinished(null, true);
		}else{
			GameClientApplication.setTaskListener(this);
		}
	}

	@Override
	public void onLevelStateChanged(int level, int state) {
		Log.d("baseActivity", "onExchangingStateChanged @ " + this 
				+ ", level = " + DataSyncManager.levelName(level)
				+ ", state = " + DataSyncManager.stateName(state));
	}

	protected synchronized void startInstallation(DownloadTask task){
		
		busy = true;
		
		// The file path is the save folder followed directly by the file name, with no separator.
		final String path = new StringBuilder()
		.append(task.getSaveDir())
		.append(task.getFileName()).toString();
		final ApkInfo apkInfo = ApkInfo.parse(BaseAppStateListenerActivity.this, path);
		if(apkInfo == null){
			Log.e(logTag, "apkInfo = null!!!");
			Log.e(logTag, "apkInfo = null!!!");
			Log.e(logTag, "apkInfo = null!!!");
			Log.d(logTag, "file path = " + path);
			// no prompt will clear busy, so the next finished task is not held back
			busy = false;
		}else{
			runOnUiThread(new InstallPromptRunnable(BaseAppStateListenerActivity.this, apkInfo, path));
		}
		
	}
	
	@Override
	public synchronized void onDownloadFinished(DownloadTask task, boolean prompt) {
		// With prompt false the task is dropped, not queued.
		if(!prompt)return;
		
		if(task != null){
			pendingTasks.add(task);
		}
	
		// one installation at a time
		if(busy)return;
		
		// Example: with queue A, B and busy false, A starts, B stays queued and busy is set.
		if(pendingTasks.size() > 0){
			final DownloadTask head = (DownloadTask)pendingTasks.get(0);
			startInstallation(head);
			pendingTasks.remove(0);
		}
	}
	
	@Override
	public void onDataReady() {
		Log.d("baseActivity", "onViewModelChanged @ " + this);
	}
	
	@Override
	public void onSyncComplete() {
		Log.d("baseActivity", "onMissionFinished @ " + this);
	}
	
	
	@Override
	public boolean isReadyForTasks() {
		return resumed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, BaseAppStateListenerActivity.this.logTag + ".onCreate()...");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			resumed = false;
			GameClientApplication.setExchangeListener(null);
		}catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// This must be set before drainPending. That call can register the task listener, and
			// dispatch checks isReadyForTasks right away.
			resumed = true;
			drainPending();
			GameClientApplication.setExchangeListener(this);
		}catch(Exception e){}
	}

	

}
