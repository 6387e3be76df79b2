/*
 * Handles the reply to the installed-games update check, step two of the DataSyncManager chain. On
 * HTTP 200 it reports the step finished, feeds the XML body to gameSession.updateGames and, when
 * autoNext is set, goes on to the hot-games request. Any other response code reports STATE_error
 * and the chain stops.
 */
package com.norlalin.boxwan;

import com.android.customtools.download.DefaultListener;
import com.norlalin.boxwan.model.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;

class GameListCallback extends DefaultListener{
    private boolean autoNext;

    GameListCallback(boolean autoNext) {
        this.autoNext = autoNext;
    }
    
    @Override
    public void onBytesResult(byte[] bytes) {
        LogUtil.logDebug( 
            DataSyncManager.TAG,
            new StringBuilder()
                .append(GameListCallback.class.getSimpleName())
                .append(".onResult: respondCode = ")
                .append(responseCode)
                .append(", data = ")
                .append(bytes)
                .toString()
            );
        SyncListener listener = DataSyncManager.currentListener();
        if(responseCode == HttpURLConnection.HTTP_OK){
            // Finish is reported before parsing, so the listener sees it even when updateGames
            // then throws. The exception is only printed, and the chain still continues.
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_checkGamesUpdate, DataSyncManager.STATE_finish);
            if(bytes != null){
                try{
                    XmlPullParser parser = XmlUtils.createParser(bytes);
                    GameClientApplication.gameSession.updateGames(parser);
                }catch(Exception e){ 
                    e.printStackTrace();
                }
            }
            if(autoNext)DataSyncManager.syncHotGames(true);
        }else{
            if(listener != null) listener.onLevelStateChanged(DataSyncManager.LEVEL_checkGamesUpdate, DataSyncManager.STATE_error);
        }
    }
}
