/*
 * Tracks package installs and removals for GameManager. A removal starts a PackageRemovalTask that
 * waits a second, and an add for the same package within that second cancels it and also skips
 * onGameInstalled, so a remove-then-add pair, as sent for an app update, reports nothing. Errors
 * are swallowed and the app may exit afterwards.
 */
package com.norlalin.boxwan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.model.game.GameManager;

import java.util.HashMap;

public class PackageStateReceiver extends BroadcastReceiver
{
    public final static String TAG = PackageStateReceiver.class.getSimpleName();
    /**
     * Keys are package names with empty-string values; shared with PackageRemovalTask.
     */
    final static HashMap pendingRemovals = new HashMap();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String pkgAction = intent.getAction();
        LogUtil.logDebug(TAG, TAG + ".onReceive(): " + intent.getAction());
        try {
            String dataString = intent.getDataString();
            // The data string has the form "package:name", so the text after the first colon is
            // the name, e.g. "package:com.example.game" gives "com.example.game".
            String packageName = dataString.substring(dataString.indexOf(':')+1);
            LogUtil.logDebug(TAG, TAG + ".onReceive(): packageName = " + packageName);
            if (pkgAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (pendingRemovals.containsKey(packageName))
                {
                    pendingRemovals.remove(packageName);
                } else {
                    GameManager.onGameInstalled(context, packageName);
                }
            } else if (pkgAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                new PackageRemovalTask(context, packageName);
            } else if (pkgAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // Clears any pending removal so a replace never reports the game as removed.
                pendingRemovals.remove(packageName);
            }
        } catch (Exception e) {
            // do nothing
        }

        GameClientApplication.exitIfNoActivity();
    }
}
