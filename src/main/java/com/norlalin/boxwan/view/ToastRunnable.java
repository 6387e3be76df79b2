/*
 * Builds and shows one toast from the toast_blue layout on the UI thread, storing it in
 * ToastHelper so later calls can cancel it.
 */
package com.norlalin.boxwan.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;

import java.lang.ref.WeakReference;

class ToastRunnable implements Runnable {

    private final CharSequence text;
    private final CharSequence buttonText;
    private final View.OnClickListener listener;
    private final int duration;

    ToastRunnable(CharSequence text, CharSequence buttonText,
                  View.OnClickListener listener, int duration) {
        this.text = text;
        this.buttonText = buttonText;
        this.listener = listener;
        this.duration = duration;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // Stored before show, so a later replacing call or a button tap cancels this toast and
            // not an older one.
            ToastHelper.toast = new Toast(GameClientApplication.getCurrentActivity());
            LayoutInflater layoutInflater = LayoutInflater.from(GameClientApplication.instance);
            View v = layoutInflater.inflate(R.layout.toast_blue, null);
            ((TextView) v.findViewById(R.id.toast_blue_message)).setText(text);
            // The button appears only when both a label and a listener are given. The listener is
            // held weakly, so if nothing else keeps it alive, a tap only cancels the toast.
            if (null != buttonText && null != listener) {
                Button btn = (Button) v.findViewById(R.id.toast_blue_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setText(buttonText);
                ToastHelper.listenerRef = new WeakReference(listener);
                btn.setOnClickListener(ToastHelper.defaultListener);
            }
            ToastHelper.toast.setView(v);
            ToastHelper.toast.setDuration(duration);
            ToastHelper.toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
