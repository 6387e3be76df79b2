/*
 * Exit button handler: dismisses the dialog, finishes the activity, then ends the whole process
 * with System.exit(0).
 */
package com.norlalin.boxwan;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener{
    final GameClientActivity activity;
    
    ExitClickListener(GameClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
        System.exit(0);
    }
}
