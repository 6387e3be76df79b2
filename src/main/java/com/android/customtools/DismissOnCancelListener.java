/*
 * Cancel listener that dismisses the dialog that reported the cancel.
 */
package com.android.customtools;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener{

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
