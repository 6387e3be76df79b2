/*
 * Handles the server's reply to the client upgrade check, the fourth step of the DataSyncManager
 * chain. On HTTP 200 it reports the step finished, parses the body as XML into a ClientUpgrade and
 * hands it to ClientUpdateManager.applyClientUpgrade. It then starts the start-count upload when
 * autoNext is set.
 */
package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;
import com.norlalin.boxwan.model.ClientUpgrade;
import com.norlalin.boxwan.model.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;

class ClientUpgradeCallback extends DefaultListener {
    private boolean autoNext;

    ClientUpgradeCallback(boolean autoNext) {
        this.autoNext = autoNext;
    }

    @Override
    public void onBytesResult(byte[] bytes) {
        LogUtil.logDebug( 
            DataSyncManager.TAG,
            new StringBuilder()
                .append(ClientUpgradeCallback.class.getSimpleName())
                .append(".onResult: respondCode = ")
                .append(responseCode)
                .append(", data = ")
                .append(bytes)
                .toString()
            );
        SyncListener listener = DataSyncManager.currentListener();
        // Any other response code reports STATE_error and ends the chain, because no next step is
        // called.
        if(responseCode == HttpURLConnection.HTTP_OK){
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_checkClientUpdate, DataSyncManager.STATE_finish);
            if(bytes != null){
                try{
                    XmlPullParser parser = XmlUtils.createParser(bytes);
                    ClientUpgrade upgrade = ClientUpgrade.parseXml(parser);
                    if(upgrade != null){
                        ClientUpdateManager.applyClientUpgrade(upgrade);
                    }
                }catch(Exception e){ e.printStackTrace(); }
            }
            // Parse or apply failures are only printed, so the chain goes on even when the body
            // was unusable.
            if(autoNext) DataSyncManager.syncUploadStarts(true);
        }else{
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_checkClientUpdate, DataSyncManager.STATE_error);
        }
    }
}
