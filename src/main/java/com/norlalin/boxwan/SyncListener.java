/*
 * Receives sync progress as DataSyncManager level and state constants.
 */
package com.norlalin.boxwan;

public interface SyncListener {
	public void onDataReady();
	public void onLevelStateChanged(int level, int state);
	public void onSyncComplete();
}
