package com.norlalin.boxwan.view.gamehall;

public interface GameHallListener {
    void onUrlSelected(String str);
}
