/*
 * Update button of the forced-upgrade dialog: it opens the system installer on the upgrade's APK
 * path, then dismisses the dialog and finishes the launch activity.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

import com.norlalin.boxwan.model.ClientUpgrade;

class UpgradeInstallClickListener implements
		DialogInterface.OnClickListener {
	final GameClientActivity activity;	
	private final ClientUpgrade upgrade;
	
	 UpgradeInstallClickListener(GameClientActivity activity, ClientUpgrade upgrade) {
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
