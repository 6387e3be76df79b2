/*
 * Shows custom toasts on the current activity's UI thread. The latest Toast and a weakly held
 * button listener live in static fields that ToastRunnable fills and ToastClickListener reads.
 */
package com.norlalin.boxwan.view;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norlalin.boxwan.GameClientApplication;

import java.lang.ref.WeakReference;

public class ToastHelper {

    static Toast toast;
    static WeakReference listenerRef;
    static View.OnClickListener defaultListener = new ToastClickListener();

    public final static Toast show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, false);
        // The returned toast is the new one only when called on the UI thread, where runOnUiThread
        // runs the task at once; from another thread it is the previous toast, or null.
        return toast;
    }

    public final static Toast show(CharSequence text, int duration, boolean replaceable) {
        showInternal(text, null, null, duration, replaceable);
        return toast;
    }

    @SuppressWarnings("unchecked")
    private final static void showInternal(CharSequence text, CharSequence buttonLabel,
                                           View.OnClickListener listener, int duration, boolean replaceable) {
        if (null == text) {
            return;
        }
        // Only replaceable calls cancel the toast currently held before showing the new one.
        if (replaceable) {
            if (null != toast) {
                try {
                    toast.cancel();
                } catch (Exception e) {
                }
            }
        }
        // With no current activity the text is dropped and nothing is shown.
        Activity activity = GameClientApplication.getCurrentActivity();
        if (activity != null){
            activity.runOnUiThread(new ToastRunnable(text, buttonLabel, listener, duration));
        }
    }

    public final static Toast showReplacing(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, true);
        return toast;
    }
}
