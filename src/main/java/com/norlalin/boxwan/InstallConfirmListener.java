package com.norlalin.boxwan;

import android.content.DialogInterface;

import com.norlalin.boxwan.model.ApkInfo;

class InstallConfirmListener implements DialogInterface.OnClickListener{
    final InstallPromptRunnable owner;
    private final String apkPath;
    private final ApkInfo info;

    InstallConfirmListener(InstallPromptRunnable owner, String apkPath, ApkInfo info) {
        this.owner = owner;
        this.apkPath = apkPath;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.busy = false;
        dialog.dismiss();
        // Unlike decline and cancel, this path does not call drainPending; installPackage
        // takes over with the path and info.
        GameClientApplication.installPackage(apkPath, info);
    }
}
