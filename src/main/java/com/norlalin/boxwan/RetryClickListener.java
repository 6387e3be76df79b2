/*
 * Retry button handler: dismisses the dialog and calls startInitiate on the activity again.
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final GameClientActivity activity;
    
    RetryClickListener(GameClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startInitiate();
    }
}
