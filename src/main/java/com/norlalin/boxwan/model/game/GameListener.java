/*
 * Receives game change events as a change type plus a package name.
 */
package com.norlalin.boxwan.model.game;

public abstract interface GameListener
{
  public abstract void onGameChanged(int changeType, String packageName);
}
