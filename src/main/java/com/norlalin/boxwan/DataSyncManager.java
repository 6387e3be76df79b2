/*
 * Drives the periodic data exchange with the server as a chain of HTTP posts: registration, the
 * installed-games update check, hot games, the client upgrade check, the start-count upload and
 * finally the app-list upload. Each step reports STATE_begin, STATE_finish or STATE_error for its
 * level to the SyncListener behind listenerRef. Each reply callback calls the next step when its
 * autoNext flag is set. Whether a chain runs at all depends on the time since the last exchange,
 * and the app list keeps its own interval.
 */
package com.norlalin.boxwan;

import android.content.pm.ResolveInfo;

import com.android.customtools.download.Requests;
import com.norlalin.boxwan.model.game.GameToShow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DataSyncManager {
	/**
	 * Weak, so the sync never keeps its listener alive. Once the listener is collected,
	 * currentListener returns null and each step skips its notifications.
	 */
	private static WeakReference listenerRef;

	/**
	 * Levels run in chain order 0 to 4, not in the order declared here.
	 */
	public static final int LEVEL_checkClientUpdate = 3;
	public static final int LEVEL_checkGamesUpdate = 1;
	public static final int LEVEL_getHotGames = 2;
	public static final int LEVEL_regist = 0;
	public static final int LEVEL_uploadStarts = 4;
	public static final int STATE_begin = 1;
	public static final int STATE_error = 3;
	public static final int STATE_finish = 2;
	static final String TAG = DataSyncManager.class.getSimpleName();
	
	/**
	 * Returns the constant's name for a level, or the fallback string for any other value.
	 */
	public static String levelName(int level){
		String s = "unknow-level";
		switch(level){
		case LEVEL_checkClientUpdate : 
			s = "LEVEL_checkClientUpdate";
			break;
		case LEVEL_checkGamesUpdate : 
			s = "LEVEL_checkGamesUpdate";
			break;
		case LEVEL_getHotGames : 
			s = "LEVEL_getHotGames";
			break;
		case LEVEL_regist : 
			s = "LEVEL_regist";
			break;
		case LEVEL_uploadStarts : 
			s = "LEVEL_uploadStarts";
			break;
		}
		return s;
	}
	
	/**
	 * start data sync
	 * @param listener
	 * @param level
	 */
	public static void startSync(SyncListener listener, int level){
		// Inside the interval, the listener is told at once that sync is complete, and only the
		// app-list upload runs, which checks its own interval. listenerRef stays as it was.
		if (!isExchangeDataNeeded()) {
			if (listener != null) {
				listener.onSyncComplete();
			}
			syncApplist(true);
		}else{
			DataSyncManager.listenerRef = new WeakReference(listener);
			// Starting above LEVEL_regist skips the earlier steps. A value outside 0 to 4 starts
			// nothing, although the listener was already stored.
			switch(level){
			case LEVEL_regist : 
				syncRegister(true);
				break;
			case LEVEL_checkGamesUpdate : 
				syncGameList(true);
				break;
			case LEVEL_getHotGames :
				syncHotGames(true);
				break;
			case LEVEL_checkClientUpdate :
				syncClientUpgrade(true);
				break;
			case LEVEL_uploadStarts :
				syncUploadStarts(true);
				break;
			}
		}
	}
	
    public static String stateName(int state){
    	String s = "unknow-state";
    	switch(state){
    	case STATE_begin : 
    		s = "STATE_begin";
    		break;
    	case STATE_error :
    		s = "STATE_error"; 
    		break;
    	case STATE_finish : 
    		s = "STATE_finish";
    		break;
    	}
    	return s;
    }
	
	private static boolean isExchangeDataNeeded(){
		boolean isNeedExchangeData = false;
		long current = System.currentTimeMillis();
		// True only when more than the interval has passed since the stored time, measured against
		// System.currentTimeMillis. With an interval of 3600000 and the last exchange 1000000 ms
		// ago, the result is false.
		if(current - GameClientApplication.appSettings.getLastDataExchangeTime() 
				> GameClientApplication.appSettings.getDataExchangeInterval()){
			isNeedExchangeData = true;
			LogUtil.logDebug(TAG, "checkIsNeedToExchangeData = true");
		}else{
			LogUtil.logDebug(TAG, "checkIsNeedToExchangeData = false");
		}
		return isNeedExchangeData;
	}
	
	private static boolean isApplistUploadNeeded(){
		boolean needed = false;
		long current = System.currentTimeMillis();
		// Same rule for the app list, whose time UploadAppListCallback stores after a successful
		// upload.
		if(current - GameClientApplication.appSettings.getLastApplistUploadTime() 
				> GameClientApplication.appSettings.getApplistUploadInterval()){
			needed = true;
			LogUtil.logDebug(TAG, "checkIsNeedToUploadApplist = true");
		}else{
			LogUtil.logDebug(TAG, "checkIsNeedToUploadApplist = false");
		}
		return needed;
	}
	
	static SyncListener currentListener(){
		return listenerRef != null ? (SyncListener)listenerRef.get() : null;
	}
	
	private static void syncRegister(boolean autoNext){
		String url = GameClientApplication.appSettings.getRegisterUrl();
		SyncListener listener = currentListener();
		if(listener != null) listener.onLevelStateChanged(LEVEL_regist, STATE_begin);
		// Posts only while no install path is stored. RegisterCallback stores one on success, so
		// later chains mark this step finished and go straight on.
		if(GameClientApplication.appSettings.getInstallPath() == null){
			Requests.postBytes(url, null, new RegisterCallback(autoNext));
		}else{
			if(listener != null) listener.onLevelStateChanged(LEVEL_regist, STATE_finish);
			if(autoNext) syncGameList(true);
		}
	}
	
	static void syncGameList(boolean autoNext){
		String url = GameClientApplication.appSettings.getGameUpgradeUrl();
		SyncListener listener = currentListener();
		List gameList = GameClientApplication.gameSession.getInstalledGames();
		// No installed games means nothing to check, so the step finishes without a request.
		if(gameList == null || gameList.size() == 0){
			if(listener != null) listener.onLevelStateChanged(LEVEL_checkGamesUpdate, STATE_finish);
			if(autoNext) syncHotGames(true);
			return;
		}
		StringBuffer reqPara = new StringBuffer();
		// The body is "&PACKAGE=" plus package names joined by '#'. Games a.x with progress 0 and
		// b.y with progress 1 give "&PACKAGE=a.x". If every game is skipped, the bare prefix is
		// still posted.
		reqPara.append("&PACKAGE=");
		Iterator iterator = gameList.iterator();
		boolean first = true;
		GameToShow game;
		while(iterator.hasNext()){
			game = (GameToShow)iterator.next();
			// installed games are left out of the update check
			if(game.progress != 1){
				if(!first) reqPara.append("#");
				first = false;
				reqPara.append(game.packageName);
			}
		}
		byte[] postBytes = null;
		try{
			postBytes = reqPara.toString().getBytes("utf-8");
		}catch(Exception e){ }
		if(postBytes == null){
			if(listener != null) listener.onLevelStateChanged(LEVEL_checkGamesUpdate, STATE_finish);
			if(autoNext) syncHotGames(true);
		}else{
			if(listener != null) listener.onLevelStateChanged(LEVEL_checkGamesUpdate, STATE_begin);
			Requests.postBytes(url, postBytes, new GameListCallback(autoNext));
		}
	}
	
	static void syncHotGames(boolean autoNext){
		SyncListener listener = currentListener();
		if(listener != null) listener.onLevelStateChanged(LEVEL_getHotGames, STATE_begin);
		Requests.postBytes(GameClientApplication.appSettings.getGameUrl(), null, new HotGamesCallback(autoNext));
	}
	
	static void syncClientUpgrade(boolean autoNext){
		SyncListener listener = currentListener();
		if(listener != null) listener.onLevelStateChanged(LEVEL_checkClientUpdate, STATE_begin);
		Requests.postBytes(GameClientApplication.appSettings.getUpgradeUrl(), null, new ClientUpgradeCallback(autoNext));
	}
	
	static void syncUploadStarts(boolean autoNext){
		String url = GameClientApplication.appSettings.getGameStatUrl();
		SyncListener listener = currentListener();
		Map cache = GameClientApplication.cacheStore.getAll();
		// With no start counts stored, the exchange time is recorded here and the sync ends
		// without a post; the app list follows.
		if(cache == null || cache.isEmpty()){
			//nothing to upload: finish the sync without a request and go on with the app list.
			GameClientApplication.appSettings.setLastDataExchangeTime(System.currentTimeMillis());
			if(listener != null){
				listener.onLevelStateChanged(LEVEL_uploadStarts, STATE_finish);
				listener.onSyncComplete();
			}
			syncApplist(autoNext);
			return;
		}
		StringBuffer reqPara = new StringBuffer();
		reqPara.append("&PACKAGE=");
		Iterator iter = cache.keySet().iterator();
		int count = 0;
		// Each entry becomes package_count, joined by '#' in the map's iteration order. For
		// example, {a.x: "3", b.y: "7"} gives "&PACKAGE=a.x_3#b.y_7".
		while(iter.hasNext()){
			if(count > 0) reqPara.append("#");
			String pkg = (String)iter.next();
			String starts = (String)cache.get(pkg);
			reqPara.append(pkg).append('_').append(starts);
			count++;
		}
		byte[] postBytes = null;
		try{
			postBytes = reqPara.toString().getBytes("utf-8");
		}catch(Exception e){ }
		if(postBytes == null){
			GameClientApplication.appSettings.setLastDataExchangeTime(System.currentTimeMillis());
			if(listener != null){
				listener.onLevelStateChanged(LEVEL_uploadStarts, STATE_finish);
				listener.onSyncComplete();
			}
			syncApplist(autoNext);
		}else{
			if(listener != null) listener.onLevelStateChanged(LEVEL_uploadStarts, STATE_begin);
			// The exchange time is not set on this path; the reply goes to SyncResponseCallback.
			Requests.postBytes(url, postBytes, new SyncResponseCallback(autoNext));
		}
	}
	
	/**
	 * Sends package_label pairs for the system apps from gameSession once its interval has passed,
	 * taking labels from each ResolveInfo. It notifies no listener and returns quietly when no
	 * apps are found.
	 */
	static void syncApplist(boolean autoNext){
		if(isApplistUploadNeeded()){
			String url = GameClientApplication.appSettings.getAppListUrl();
			HashMap apps = GameClientApplication.gameSession.getSystemApps();
			if(apps == null || apps.isEmpty()){
				return;
			}
			StringBuffer reqPara = new StringBuffer();
			reqPara.append("&PACKAGE=");
			Iterator iter = apps.keySet().iterator();
			int count = 0;
			while(iter.hasNext()){
				if(count > 0) reqPara.append("#");
				String pkg = (String)iter.next();
				ResolveInfo resInfo = (ResolveInfo)apps.get(pkg);
				String appName = resInfo.activityInfo.loadLabel(GameClientApplication.instance.getPackageManager()).toString();
				reqPara.append(pkg).append('_').append(appName);
				count++;
			}
			byte[] postBytes = null;
			try{
				postBytes = reqPara.toString().getBytes("utf-8");
			}catch(Exception e){ }
			if(postBytes != null){
				Requests.postBytes(url, postBytes, new UploadAppListCallback(autoNext));
			}
		}
	}
}
