/*
 * Contract for a page that handles key events and is told when it is hidden or shown.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean onKey(int keyCode, KeyEvent event);

    void onHide();
    void onShow();
}
