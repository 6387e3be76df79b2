/*
 * Click listener that dismisses its dialog for any button, ignoring which.
 */
package com.android.customtools;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
