/*
 * Cancel-button handler for the install prompt. It clears busy, dismisses the dialog, then calls
 * drainPending, matching InstallCancelListener apart from the dismiss.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

class InstallDeclineListener implements DialogInterface.OnClickListener{
    final InstallPromptRunnable owner;
    
    InstallDeclineListener(InstallPromptRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.busy = false;
        dialog.dismiss();
        owner.activity.drainPending();
    }
}
