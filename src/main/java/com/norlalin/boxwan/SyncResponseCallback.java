package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;

/**
 * Handles the sync response, then always continues with the app list sync.
 */
class SyncResponseCallback extends DefaultListener{
	boolean forceSync;
	 SyncResponseCallback(boolean forceSync){
		this.forceSync = forceSync;
	}
	 
	@Override
	public void onBytesResult(byte[] bytes) {
		LogUtil.logDebug(DataSyncManager.TAG,
				new StringBuilder(SyncResponseCallback.class.getSimpleName())
				.append(".onResult: respondCode = ").append(responseCode)
				.append(", data = ").append(bytes).toString());
		
		final SyncListener listener = DataSyncManager.currentListener();
		
		// Only 200 counts as success. It records the exchange time, clears the cache store, and
		// reports level 4 with state 2. Any other code reports state 3.
		if(responseCode == 200){
			GameClientApplication.appSettings.setLastDataExchangeTime(
					System.currentTimeMillis());
			GameClientApplication.cacheStore
					.clear2();
			if(listener != null){
				listener.onLevelStateChanged(4, 2);
				listener.onSyncComplete();
			}
		}else{
			if(listener != null){
				listener.onLevelStateChanged(4, 3);
			}
		}
		
		// Runs whatever the outcome, passing forceSync through.
		DataSyncManager.syncApplist(forceSync);
		
	}
	
	
}
