/*
 * Shows a non-cancelable ConfigDialog naming the APK by its label and icon, with a single OK
 * button whose InnerApkInstallListener starts the installer.
 */
package com.norlalin.boxwan;

import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.view.ConfigDialog;

class InnerApkInstallRunnable implements Runnable{
    final GameClientActivity activity;
    private final ApkInfo info;
    private final String apkPath;

    InnerApkInstallRunnable(GameClientActivity activity, ApkInfo info, String apkPath) {
        this.activity = activity;
        this.info = info;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        ConfigDialog dialog = new ConfigDialog(activity);
        dialog.setCancelable( false );
        // The message starts with a 「 bracket and the label, followed by a string resource. The
        // label is also the format argument of the description string.
        dialog.setMessage( "「" + info.label + activity.getString(R.string.launch_inner_apk_inited))
            .setDescribe(activity.getString(R.string.game_hall_hint_install_discribe, info.label))
            .setIcon(info.icon)
            .setLeftButton(R.string.btn_ok, new InnerApkInstallListener(this, apkPath, info))
            .show();
    }
}
