package com.norlalin.boxwan.view.gamehall;

/**
 * Listener for the custom check box, called with its new checked state.
 */
public interface CheckChangeListener {
	/**
	 * Called when the checked state of the check box has changed.
	 *
	 * @param buttonView The check box whose state has changed.
	 * @param isChecked  The new checked state of buttonView.
	 */
	void onCheckChanged(DownloadManager_CheckBox buttonView, boolean isChecked);
}
