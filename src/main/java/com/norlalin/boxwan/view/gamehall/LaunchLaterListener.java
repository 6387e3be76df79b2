/*
 * Second button of the update dialog shown for update types other than 1: it closes the dialog,
 * then launches the game and bumps its count in cacheStore the same way a normal tap does, so
 * putting off the update still starts the game.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.DialogInterface;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.model.game.GameToShow;

class LaunchLaterListener implements DialogInterface.OnClickListener {
    final GameItemClickListener owner;
    private final GameToShow item;

    LaunchLaterListener(GameItemClickListener owner, GameToShow game) {
        this.owner = owner;
        this.item = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GameClientApplication.instance.startActivity(this.item.intent);
        GameClientApplication.cacheStore.increment(this.item.progress, this.item.packageName, this.item.name);
    }
}
