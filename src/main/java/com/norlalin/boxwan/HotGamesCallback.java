/*
 * Handles the reply to the hot-games request, step three of the chain. On HTTP 200 it reports the
 * step finished, imports the XML body through gameSession.importGames, and continues with the
 * client upgrade check when autoNext is set. Other response codes report STATE_error and stop the
 * chain.
 */
package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;
import com.norlalin.boxwan.model.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;

class HotGamesCallback extends DefaultListener {
    private boolean autoNext;
    
    HotGamesCallback(boolean autoNext) {
        this.autoNext = autoNext;
    }
    
    @Override
    public void onBytesResult(byte[] bytes) {
        LogUtil.logDebug( 
            DataSyncManager.TAG,
            new StringBuilder()
                .append(HotGamesCallback.class.getSimpleName())
                .append(".onResult: respondCode = ")
                .append(responseCode)
                .append(", data = ")
                .append(bytes)
                .toString()
            );
        SyncListener listener = DataSyncManager.currentListener();
        if(responseCode == HttpURLConnection.HTTP_OK){
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_getHotGames, DataSyncManager.STATE_finish);
            if(bytes != null){
                try{
                    XmlPullParser parser = XmlUtils.createParser(bytes);
                    GameClientApplication.gameSession.importGames(parser, true, 4);
                    // onDataReady fires only when the import returned without throwing, and never
                    // for a null body; the next step runs either way.
                    if(listener != null) listener.onDataReady();
                }catch(Exception e){ 
                    e.printStackTrace();
                }
            }
            if(autoNext) DataSyncManager.syncClientUpgrade(true);
        }else{
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_getHotGames, DataSyncManager.STATE_error);
        }
    }
}
