/*
 * Reacts to connectivity broadcasts: when Wi-Fi is connected, or else when any active network is
 * available, it asks PushMessageManager to schedule its alarm and fetch at once, then lets the
 * application exit if no push work is in progress.
 */
package com.norlalin.boxwan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;

public class NetworkStateChangedReceiver extends BroadcastReceiver
{
    private static final String TAG = NetworkStateChangedReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.logWarning(TAG, ".......NetworkStateChangedReceiver(): + " + intent.getAction());
        
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is checked first; the else branch looks at whichever network is active, so mobile
        // data also triggers an immediate fetch.
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            LogUtil.logInfo(TAG, "......wifi connected!");
            PushMessageManager.registerTimer(context, false);
        } else {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable())
            {
                LogUtil.logInfo(TAG, "......net connected!");
                PushMessageManager.registerTimer(context, false);
            }
        }

        // registerTimer may leave a request in flight, in which case isBusy() is true and the exit
        // is left to the response handler.
        if (!PushMessageManager.isBusy()) GameClientApplication.exitIfNoActivity();
    }
}
