/*
 * Install button for a ready client upgrade. It passes upgrade.apkPath, which getReadyUpgrade
 * fills in, to installApk, then dismisses the dialog and finishes the activity.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

import com.norlalin.boxwan.model.ClientUpgrade;

class UpgradeInstallListener implements DialogInterface.OnClickListener{
    final GameClientActivity activity;
    private final ClientUpgrade upgrade;
    
    UpgradeInstallListener(GameClientActivity activity, ClientUpgrade upgrade) {
        this.activity = activity;
        this.upgrade = upgrade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.installApk(upgrade.apkPath);
        dialog.dismiss();
        activity.finish();
    }
}
