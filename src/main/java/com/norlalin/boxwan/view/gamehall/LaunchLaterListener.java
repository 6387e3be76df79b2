package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.model.game.GameToShow;

class LaunchLaterListener implements DialogInterface.OnClickListener {
    final GameItemClickListener line;
    private final GameToShow item;

    LaunchLaterListener(GameItemClickListener gameItemClickListener, GameToShow gameToShow) {
        this.line = gameItemClickListener;
        this.item = gameToShow;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        GameClientApplication.instance.startActivity(this.item.intent);
        GameClientApplication.cacheStore.increment(this.item.progress, this.item.packageName, this.item.name);
    }
}
