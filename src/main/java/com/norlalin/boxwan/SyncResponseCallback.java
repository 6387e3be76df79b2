package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;

import java.net.HttpURLConnection;

/**
 * Handles the sync response, then always continues with the app list sync.
 */
class SyncResponseCallback extends DefaultListener{
	boolean autoNext;
	 SyncResponseCallback(boolean autoNext){
		this.autoNext = autoNext;
	}
	 
	@Override
	public void onBytesResult(byte[] bytes) {
		LogUtil.logDebug(DataSyncManager.TAG,
				new StringBuilder(SyncResponseCallback.class.getSimpleName())
				.append(".onResult: respondCode = ").append(responseCode)
				.append(", data = ").append(bytes).toString());
		
		final SyncListener listener = DataSyncManager.currentListener();
		
		// Only 200 counts as success. It records the exchange time, clears the cache store, and
		// reports the start-count upload as finished. Any other code reports it as failed.
		if(responseCode == HttpURLConnection.HTTP_OK){
			GameClientApplication.appSettings.setLastDataExchangeTime(
					System.currentTimeMillis());
			GameClientApplication.cacheStore
					.clear();
			if(listener != null){
				listener.onLevelStateChanged(DataSyncManager.LEVEL_uploadStarts, DataSyncManager.STATE_finish);
				listener.onSyncComplete();
			}
		}else{
			if(listener != null){
				listener.onLevelStateChanged(DataSyncManager.LEVEL_uploadStarts, DataSyncManager.STATE_error);
			}
		}
		
		// Runs whatever the outcome, passing autoNext through.
		DataSyncManager.syncApplist(autoNext);
		
	}
	
	
}
