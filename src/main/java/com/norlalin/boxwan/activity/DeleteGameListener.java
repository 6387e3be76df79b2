/*
 * Confirms deleting a game from the long-press dialog by asking the system to uninstall that
 * game's package.
 */
package com.norlalin.boxwan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norlalin.boxwan.model.game.GameToShow;

class DeleteGameListener implements DialogInterface.OnClickListener {
	final GamesActivity activity;

	private final GameToShow game;
	
	DeleteGameListener(GamesActivity activity,GameToShow game) {
		this.activity = activity;
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// A package: URI is built from the game's package name. ACTION_DELETE then opens the
		// system uninstall prompt, so the removal still needs the user's approval there.
		Uri packageURI = Uri.fromParts("package", game.packageName, null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		activity.startActivity(uninstallIntent);
	}

}
