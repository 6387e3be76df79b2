/*
 * A LinearLayout that acts as the click listener for its rows; each clicked view must carry a
 * DownloadEntry_old tag, which supplies the APK path and name. A tap on the row or on its first
 * button installs the APK. The second button opens a confirm dialog, and the dialog's buttons
 * decide whether the file is deleted.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ConfigDialog;

/**
 * Handles clicks only. Rows are tagged with DownloadEntry_old.
 */
public class DownloadManager_Finished_old extends LinearLayout implements
			View.OnClickListener {
		/**
		 * The two-argument form lets the layout be inflated from XML.
		 */
		public DownloadManager_Finished_old(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public DownloadManager_Finished_old(Context context) {
			super(context);
		}
		
		@Override
		public void onClick(View v) {
			// The row itself and its first button share one action, so tapping anywhere on the row
			// installs.
			if (v.getId() == R.id.download_manager_item_btn_1
					|| v.getId() == R.id.download_manager_item) {
				DownloadEntry_old entry = (DownloadEntry_old) v.getTag();
				// Selected entries are not installed.
				if (null != entry && !entry.selected) {
					GameClientApplication.installPackage(entry.path, null);
				}
			} else if (v.getId() == R.id.download_manager_item_btn_2){
				DownloadEntry_old entry = (DownloadEntry_old) v.getTag();
				String path = entry.path;
				String name = entry.name;
				// Generic hint when there is no name. Deletion happens only through
				// DeleteConfirmListener on the left button.
				String deleteHint = getContext().getString(R.string.download_manager_hint_delete_1);
				// With the name "Racing", the hint is the delete_2 text, then "Racing", then the
				// delete_3 text.
				if (null != name) {
					deleteHint = getContext().getString(R.string.download_manager_hint_delete_2) + name + 
							getContext().getString(R.string.download_manager_hint_delete_3);
				}
				
				// The left button's listener gets both the path and the tag, so it acts on this
				// same entry.
				new ConfigDialog(getContext()).setMessage(deleteHint)
						.setIcon(R.drawable.alert_image)
						.setLeftButton(R.string.btn_delete, new DeleteConfirmListener(this, path, entry))
						.setRightButton(R.string.btn_cancel, new FinishedDismissListener(this)).show();
			}
		}
	
	}
