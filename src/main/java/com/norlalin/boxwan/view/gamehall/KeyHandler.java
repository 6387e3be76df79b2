package com.norlalin.boxwan.view.gamehall;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean onKey(int i, KeyEvent keyEvent);

    void onHide();
    void onShow();
}
