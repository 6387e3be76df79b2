/*
 * Asks the user whether to install a downloaded APK, showing its label and icon in a ConfigDialog.
 * The install button goes to InstallConfirmListener, which clears the activity's busy flag and
 * installs. The cancel button and a cancel event both clear busy and call drainPending. All three
 * listeners reach the activity through this runnable's activity field.
 */
package com.norlalin.boxwan;

import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.view.ConfigDialog;

class InstallPromptRunnable implements Runnable {
    final BaseAppStateListenerActivity activity;
    private final ApkInfo info;
    private final String apkPath;

    InstallPromptRunnable(BaseAppStateListenerActivity activity, ApkInfo info, String apkPath) {
        this.activity = activity;
        this.info = info;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        ConfigDialog dialog = new ConfigDialog(activity);
        dialog.setCancelable( false );
        dialog.setOnCancelListener( new InstallCancelListener(this) );
        dialog.setMessage( "「" + info.label + activity.getString(R.string.game_hall_hint_install))
            .setDescribe(activity.getString(R.string.game_hall_hint_install_discribe, info.label))
            .setIcon(info.icon)
            .setLeftButton(R.string.btn_install, new InstallConfirmListener(this, apkPath, info))
            .setRightButton(R.string.btn_cancel, new InstallDeclineListener(this))
            .show();
    }
}
