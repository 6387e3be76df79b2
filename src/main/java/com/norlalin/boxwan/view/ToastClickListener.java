/*
 * Handles taps on a toast's button. It cancels the current toast, ignoring any exception such as a
 * missing toast, then passes the tap on if the weak reference still holds the caller's listener.
 */
package com.norlalin.boxwan.view;

import android.view.View;

class ToastClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        try {
            ToastHelper.toast.cancel();
        } catch (Exception e) {
        }
        if (null != ToastHelper.listenerRef) {
            View.OnClickListener listener = (View.OnClickListener) ToastHelper.listenerRef.get();
            if (null != listener) {
                listener.onClick(v);
            }
        }
    }
}
