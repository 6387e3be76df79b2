/*
 * Handles the reply to the app-list upload, the last post of a sync; it starts no further step and
 * notifies no listener.
 */
package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;

import java.net.HttpURLConnection;

class UploadAppListCallback extends DefaultListener{
    boolean autoNext;
    
    UploadAppListCallback(boolean autoNext){
        this.autoNext = autoNext;
    }
    
    @Override
    public void onBytesResult(byte[] bytes) {
        LogUtil.logDebug( 
            DataSyncManager.TAG,
            new StringBuilder()
                .append(UploadAppListCallback.class.getSimpleName())
                .append(".onResult: respondCode = ")
                .append(responseCode)
                .append(", data = ")
                .append(bytes)
                .toString()
            );
        // Only a 200 reply stores the upload time. Any other reply leaves the interval check in
        // DataSyncManager true, so the list is sent again when syncApplist next runs.
        if(responseCode == HttpURLConnection.HTTP_OK){
            GameClientApplication.appSettings.setLastApplistUploadTime(System.currentTimeMillis());
        }
    }
}
