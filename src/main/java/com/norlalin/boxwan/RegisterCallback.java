/*
 * Handles the reply to the registration post, the first step of the sync chain.
 */
package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;

import java.net.HttpURLConnection;

class RegisterCallback extends DefaultListener {
    private boolean autoNext;
    
    RegisterCallback(boolean autoNext){
        this.autoNext = autoNext;
    }
    
    @Override
    public void onBytesResult(byte[] bytes) {
        LogUtil.logDebug( 
            DataSyncManager.TAG,
            new StringBuilder()
                .append(RegisterCallback.class.getSimpleName())
                .append(".onResult: respondCode = ")
                .append(responseCode)
                .append(", data = ")
                .append(bytes)
                .toString()
            );
        SyncListener listener = DataSyncManager.currentListener();
        if(responseCode == HttpURLConnection.HTTP_OK){
            // Storing the install path makes later syncRegister calls skip the post and finish the
            // step at once.
            GameClientApplication.appSettings.setInstallPath(GameClientApplication.deviceInfo.INSTALL_PATH);
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_regist, DataSyncManager.STATE_finish);
            // Only a 200 reply moves on to the game-list check; any other code reports STATE_error
            // and ends the chain.
            if(autoNext) DataSyncManager.syncGameList(true);
        }else{
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_regist, DataSyncManager.STATE_error);
        }
    }
}
