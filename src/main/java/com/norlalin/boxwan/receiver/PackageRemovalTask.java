/*
 * Delays reporting an uninstall by one second: the constructor marks the package as pending in
 * PackageStateReceiver.pendingRemovals and starts itself, and run() calls
 * GameManager.onGameRemoved only if no later broadcast has cleared that mark.
 */
package com.norlalin.boxwan.receiver;

import android.content.Context;

import com.norlalin.boxwan.model.game.GameManager;

class PackageRemovalTask extends Thread {
    private Context context;
    private String packageName;
    
    PackageRemovalTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        // The mark is put before start() so an add broadcast arriving straight after can find and
        // clear it.
        PackageStateReceiver.pendingRemovals.put(packageName,"");
        start();
    }
    
    public void run()
    {
        try {
            Thread.sleep(1000);
            if (PackageStateReceiver.pendingRemovals.containsKey(packageName)) {
                GameManager.onGameRemoved(context, packageName);
                PackageStateReceiver.pendingRemovals.remove(packageName);
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
