/*
 * Carries, as a view tag, everything a finished-list row's click handler needs, so the handler
 * reads the clicked view's tag instead of looking the row up.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

/**
 * Tag of a finished-list row: its view, the APK path, the name for the delete hint, the package
 * name that keys the row, and whether the game is already installed (then it is not installed
 * again).
 */
final class DownloadEntry {
    View view;
    String path;
    String name;
    String key;
    boolean selected;

    DownloadEntry(View view, String path, String name, String key, boolean selected) {
        this.view = view;
        this.path = path;
        this.name = name;
        this.key = key;
        this.selected = selected;
    }
}
