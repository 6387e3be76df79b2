/*
 * Cancel handler for the install prompt. Like the decline button, it clears the activity's busy
 * flag and calls drainPending so the activity can go on.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnCancelListener {
    final InstallPromptRunnable owner;
    
    InstallCancelListener(InstallPromptRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.activity.busy = false;
        owner.activity.drainPending();
    }
}
