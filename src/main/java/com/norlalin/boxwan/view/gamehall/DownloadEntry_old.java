/*
 * Row tag with no constructor; its fields start as null and false.
 */
package com.norlalin.boxwan.view.gamehall;

import android.view.View;

final class DownloadEntry_old {
    String name;
    String path;
    boolean selected;
    View view;
}
