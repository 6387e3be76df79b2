/*
 * Holds app-wide state in static fields and routes events between the download manager, the
 * data-sync layer and whichever activity is listening. Tasks reported through onTaskChanged join a
 * queue. dispatchPendingTask hands them to a weakly referenced task listener once that listener
 * reports ready, oldest first and one per call. Sync callbacks are forwarded to a weakly
 * referenced exchange listener, and the last bound activity is also held weakly. launchInstaller
 * records each APK path under its package name before it opens the system installer.
 */
package com.norlalin.boxwan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.android.customtools.BaseActivity;
import com.android.customtools.FileCache;
import com.android.customtools.LaunchRouter;
import com.download.task.DownloadManager;
import com.download.task.DownloadTask;
import com.download.task.TaskChangeListener;
import com.norlalin.boxwan.activity.GamesActivity;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.AppSettings;
import com.norlalin.boxwan.model.DeviceInfo;
import com.norlalin.boxwan.model.GamePreferences;
import com.norlalin.boxwan.model.game.GameManager;
import com.norlalin.boxwan.model.game.StringCallback;
import com.norlalin.boxwan.receiver.PushMessageManager;
import com.norlalin.boxwan.view.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GameClientApplication extends Application 
	implements TaskChangeListener, LaunchRouter, SyncListener
	{
	
	public static GameClientApplication instance;
	
	public static DeviceInfo deviceInfo;
	public static AppSettings appSettings;
	
	/**
	 * cacheStore and gameSession stay null until initSession runs, because onCreate does not build
	 * them.
	 */
	public static GamePreferences cacheStore;
	public static GameManager gameSession;
	public static DownloadManager downloadManager;
	public static String currentPackageName;
	
	
	private static WeakReference currentActivity;
	private static WeakReference taskListener;
	private static WeakReference exchangeListener;
	
	private static boolean initialized;
	
	public static final String logTag = GameClientApplication.class.getSimpleName();
	
	private static ArrayList pendingTasks = new ArrayList();
	
	// package name -> apk path of installations that were started
	private static HashMap pendingPaths = new HashMap();
	
	/**
	 * Removes the entry as it returns it, so each recorded path is handed out once; a package with
	 * no entry gives null.
	 */
	public static String takePendingPath(String packageName){
		return (String)pendingPaths.remove(packageName);
	}
	
	public static void launchInstaller(Activity activityForResult, 
			int requestCode, String apkPath, ApkInfo apkInfo){
		
		if(apkInfo == null){
			apkInfo = ApkInfo.parse(GameClientApplication.instance, apkPath);
		}
		
		// When the APK can't be parsed or has no package name, the path is filed under the fixed
		// key "unknow", so a second such install overwrites the first entry.
		if(apkInfo != null && apkInfo.packageName != null){
			currentPackageName = apkInfo.packageName;
		}else{
			currentPackageName = "unknow";
		}
		
		pendingPaths.put(currentPackageName, apkPath);
		
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		// With no activity, the application context starts the installer, which the NEW_TASK flag
		// allows; otherwise the caller later gets onActivityResult with requestCode.
		if(activityForResult == null){
			GameClientApplication.instance.startActivity(intent);
		}else{
			activityForResult.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void setExchangeListener(SyncListener listener){
		synchronized (GameClientApplication.instance) {
			LogUtil.logDebug(logTag, "setDataExchangeListener.......... listener = " + listener);
			// Null drops the listener; any other value replaces it with a weak reference, so this
			// field alone does not keep an activity alive.
			if(listener == null){
				if(exchangeListener != null){
					exchangeListener.clear();
					exchangeListener = null;
				}
			}else{
				exchangeListener = new WeakReference(listener);
			}
		}
	}
	
	public static void initSession(StringCallback selectionCallback){
		deviceInfo = new DeviceInfo(GameClientApplication.instance);
		appSettings = new AppSettings(GameClientApplication.instance);
		FileCache.init(GameClientApplication.instance);
		cacheStore = new GamePreferences(GameClientApplication.instance);
		downloadManager = new DownloadManager(instance, instance, 
				FileCache.getApkDir().getAbsolutePath(), 
				false, null, 0);
		gameSession = GameManager.getInstance(instance, selectionCallback);
	}
	
	public static void setTaskListener(DownloadCallback listener){
		synchronized (GameClientApplication.instance) {
			if(listener == null){
				if(taskListener != null){
					taskListener.clear();
					taskListener = null;
				}
			}else{
				taskListener = new WeakReference(listener);
				// Registering dispatches at once, so a listener that is already ready can receive
				// a queued task inside this call.
				dispatchPendingTask();
			}
		}
	}
	
	public static void installPackage(String apkPath, ApkInfo apkInfo){
		launchInstaller(null, 0, apkPath, apkInfo);
	}
	
	
	public static void setInitialized(boolean value){
		initialized = value;
		// Clearing drops the game session, so shouldGoToLaunch returns true afterwards.
		if(!initialized){
			gameSession = null;
		}
	}
	
	public static Activity getCurrentActivity(){
		return currentActivity != null ? (Activity)currentActivity.get() : null;
	}
	
	/**
	 * Ends the whole process with status 0 when no bound activity is still reachable.
	 */
	public static void exitIfNoActivity(){
		final Activity act = getCurrentActivity(); 
		if(act == null){
			LogUtil.logDebug(logTag, "...... app exit......");
			LogUtil.logDebug(logTag, "...... app exit......");
			LogUtil.logDebug(logTag, "...... app exit......");
			System.exit(0);
		}
	}
	
	private static void dispatchPendingTask(){
		synchronized (GameClientApplication.instance) {
			// With the hint setting off, a toast names the newest task. The same setting is passed
			// as prompt, so the listener then drops the task it receives.
			if((!appSettings.isHintOnDownloadFinish()) && pendingTasks.size() > 0 ){
				// Example: with queue A, B, the hint off and a ready listener, the toast names B,
				// A is handed over with prompt false and removed, and B waits for the next call.
				final DownloadTask task = (DownloadTask)pendingTasks.get(
						pendingTasks.size() - 1);
				final String path = new StringBuilder()
							.append(task.getSaveDir())
							.append(task.getFileName()).toString();
				final ApkInfo apkInfo = ApkInfo.parse(GameClientApplication.instance, path);
				// a file that is no package has no label to name
				if(apkInfo != null)
				ToastHelper.show(new StringBuilder().append(apkInfo.label)
						.append(instance.getString(R.string.game_hall_hint_download_finish))
						.toString());
			}
			
			// A cleared, collected or not-ready listener leaves every task queued until the next
			// registration or task change.
			if(taskListener != null){
				final DownloadCallback listener = (DownloadCallback)taskListener.get();
				// Hands over at most one task per call, the oldest, and only to a listener whose
				// isReadyForTasks is true.
				if(listener != null && listener.isReadyForTasks() && pendingTasks.size() > 0){
					listener.onDownloadFinished(
						(DownloadTask)pendingTasks.get(0), appSettings.isHintOnDownloadFinish());
					pendingTasks.remove(0);
				}
			}
		}
	}
	
	private static SyncListener getExchangeListener(){
		return exchangeListener != null ? 
				(SyncListener)exchangeListener.get() : 
					null;
	}
	
	@Override
	public void onLevelStateChanged(int level, int state) {
		LogUtil.logDebug("dataExchange", "onExchangingStateChanged, level = " 
				+ DataSyncManager.levelName(level)
				+ ", state = " + DataSyncManager.stateName(state));
		final SyncListener listener = getExchangeListener();
		// Forwarded only while the exchange listener is still reachable; otherwise the event is
		// just logged.
		if(listener != null){
			listener.onLevelStateChanged(level, state);
		}
	}
	
	
	@Override
	public void bindActivity(Activity activity) {
		currentActivity = null;
		currentActivity = new WeakReference(activity);
	}

	@Override
	public synchronized void onTaskChanged(DownloadTask task) {
		pendingTasks.add(task);
		dispatchPendingTask();
	}
	
	@Override
	public boolean shouldGoToLaunch() {
		// True when no session exists or no bound activity is alive; the launch activity closes
		// itself when this is false.
		return gameSession == null
				|| getCurrentActivity() == null;
	}

	@Override
	public void onDataReady() {
		LogUtil.logDebug("dataExchange", "onViewModelChanged..........");
		final SyncListener listener = getExchangeListener();
		if(listener != null){
			listener.onDataReady();
		}
	}

	@Override
	public void onCreate() {
		
		
		// Set before anything else, because the lines below pass instance and the static setters
		// lock on it.
		instance = this;
		
		super.onCreate();
		BaseActivity.setLaunchRouter(this);
		
		deviceInfo = new DeviceInfo(GameClientApplication.instance);
		appSettings = new AppSettings(GameClientApplication.instance);
		FileCache.init(GameClientApplication.instance);
		downloadManager = new DownloadManager(instance, instance, 
				FileCache.getApkDir().getAbsolutePath(), 
				false, null, 0);
		
		PushMessageManager.registerTimer(this, true);
	}

	@Override
	public Class getRestartActivity() {
		// LaunchRouter answers: the launcher activity is given for restarts, and the games screen
		// is given as the launch target.
		return GameClientActivity.class;
	}

	@Override
	public void onSyncComplete() {
		
		
		LogUtil.logDebug("dataExchange", "onMissionFinished............");
		final SyncListener listener = getExchangeListener();
		if(listener != null){
			listener.onSyncComplete();
			
		}
	}

	@Override
	public Class getLaunchActivity() {
		return GamesActivity.class;
	}
	
}
