/*
 * Callback through which the game hall reports a received page title.
 */
package com.norlalin.boxwan.view.gamehall;

public interface GameHallListener {
    void onTitleReceived(String title);
}
