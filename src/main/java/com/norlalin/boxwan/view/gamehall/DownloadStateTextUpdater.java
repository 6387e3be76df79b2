/*
 * Keeps a downloading row's text views in step with a DownloadTask. On a state change the status
 * label shows either the pause or the resume action. On a progress change the total and downloaded
 * byte counts are formatted with the row's context. A completed download changes nothing here.
 */
package com.norlalin.boxwan.view.gamehall;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.download.task.DownloadTask;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.R;

final class DownloadStateTextUpdater implements DownloadCallback {
	
	private TextView statusText;
	private TextView sizeText;
	private TextView extraSizeText;
	final DownloadManager_Downloading downloading;
	
	public DownloadStateTextUpdater(DownloadManager_Downloading downloading,
			TextView statusText,
			TextView sizeText,
			TextView extraSizeText) {
		this.downloading = downloading;
		this.statusText = statusText;
		this.sizeText = sizeText;
		this.extraSizeText = extraSizeText;
	}

	@Override
	public void onStateChanged(DownloadTask task) {
        // The log names status 2 as STATE_PAUSED and prints any other status as its raw number.
        LogUtil.logDebug("state", ".....onStateChange: state = " + (task.getStatus() == 2 ? "STATE_PAUSED" : task.getStatus()));
        // Statuses 0 and 1 show the pause label, and every other status, including 2, shows
        // resume. For example, status 1 shows pause and status 3 shows resume.
        if (task.getStatus() == 1 || task.getStatus() == 0) {
            statusText.setText(R.string.download_manager_btn_pause);
        } else {
            statusText.setText(R.string.download_manager_btn_resume);
        }
	}

	@Override
	public void onComplete(GameHall_Item_Progress progress, DownloadTask task) {
	}
	
	@Override
	public void onProgressChanged(DownloadTask task) {
        // The total size is always shown after a progress update. The downloaded amount appears only when
        // it is above zero, and otherwise extraSizeText keeps its previous text and visibility.
        sizeText.setText(Formatter.formatFileSize(downloading.getContext(), task.getTotalBytes()));
        if (task.getDownloadedBytes() > 0) {
        	extraSizeText.setText(Formatter.formatFileSize(downloading.getContext(), task.getDownloadedBytes()));
        	extraSizeText.setVisibility(View.VISIBLE);
        }
	}
}
