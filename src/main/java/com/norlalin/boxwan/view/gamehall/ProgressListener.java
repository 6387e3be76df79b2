package com.norlalin.boxwan.view.gamehall;

/**
 * Callback for progress updates delivered as an int.
 */
public interface ProgressListener {
	
	/**
	 * Progress update callback.
	 * 
	 * @param progress the current progress
	 */
	void onProgress(int progress);
	
}
