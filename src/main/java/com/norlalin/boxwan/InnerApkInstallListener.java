/*
 * Button handler for the dialog built by InnerApkInstallRunnable. It dismisses the dialog and
 * passes the owner's activity, the value 273, the APK path and its ApkInfo to
 * GameClientApplication.launchInstaller.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

import com.norlalin.boxwan.model.ApkInfo;

class InnerApkInstallListener implements DialogInterface.OnClickListener{
    final InnerApkInstallRunnable owner;
    private final String apkPath;
    private final ApkInfo info;

    InnerApkInstallListener(InnerApkInstallRunnable owner, String apkPath, ApkInfo info) {
        this.owner = owner;
        this.apkPath = apkPath;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GameClientApplication.launchInstaller(owner.activity, 273, apkPath, info);
    }
}
