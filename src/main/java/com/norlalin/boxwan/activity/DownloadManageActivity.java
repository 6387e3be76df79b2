/*
 * Shows the download manager screen, with one list of running downloads, one list of finished
 * ones, and two checkboxes bound to app settings. The views are looked up once in initActivity.
 * The checkboxes take their state from GameClientApplication.appSettings, and onCheckChanged
 * writes any change back. When a download finishes, the task is moved from the running list to the
 * finished list on the UI thread. A task whose installation starts is marked pending in the
 * finished list and opened again on the next onResume.
 */
package com.norlalin.boxwan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlalin.boxwan.BaseAppStateListenerActivity;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.gamehall.CheckChangeListener;
import com.norlalin.boxwan.view.gamehall.DownloadManager_CheckBox;
import com.norlalin.boxwan.view.gamehall.DownloadManager_Downloading;
import com.norlalin.boxwan.view.gamehall.DownloadManager_Finished;
import com.download.task.DownloadTask;

/** 
 * 下载管理页面
 */
public class DownloadManageActivity extends BaseAppStateListenerActivity implements CheckChangeListener {
	public static final String TAG = DownloadManageActivity.class.getSimpleName();

    DownloadManager_Downloading downloadingView;
    
    DownloadManager_Finished finishedView;

	private DownloadManager_CheckBox loadingCheckBox;

	private DownloadManager_CheckBox finishCheckBox;
    
    @Override
    protected void initActivity(Bundle save) {
    	
        setContentView(R.layout.download_manager);
        
        downloadingView = (DownloadManager_Downloading)findViewById(R.id.download_manager_detail_downloading);
        finishedView = (DownloadManager_Finished)findViewById(R.id.download_manager_detail_finish);
        
        TextView downloadingTitle = (TextView)findViewById(R.id.download_manager_downloading);
        TextView finishTitle = (TextView)findViewById(R.id.download_manager_finish);
        downloadingView.setTitleView(downloadingTitle);
        finishedView.setTitleView(finishTitle);
        
		loadingCheckBox = (DownloadManager_CheckBox)findViewById(R.id.download_manager_checkbox_loading);
		finishCheckBox = (DownloadManager_CheckBox)findViewById(R.id.download_manager_checkbox_finish);
        // The loading checkbox mirrors the hint-on-download-finish setting, and the finish
        // checkbox mirrors the delete-file-after-install setting. onCheckChanged uses the same
        // pairing.
        loadingCheckBox.setChecked(GameClientApplication.appSettings.isHintOnDownloadFinish());
        finishCheckBox.setChecked(GameClientApplication.appSettings.isDeleteFileOnInstallFinished());
        
        loadingCheckBox.setListener(this);
        finishCheckBox.setListener(this);
    }
    
    @Override
    protected synchronized void startInstallation(DownloadTask task) {
    	super.startInstallation(task);
        // Runs after the base class has started installing. The task is remembered as pending, so
        // finishedView.openPending can pick it up in onResume.
        finishedView.markPending(task);
    }
    
    @Override
    public synchronized void onDownloadFinished(DownloadTask task, boolean prompt) {
    	super.onDownloadFinished(task, prompt);
    	// A null task is ignored. Otherwise the list change is posted with runOnUiThread, because
    	// both lists are views.
    	if (task != null)
    		runOnUiThread(new RefreshDownloadsRunnable(this, task));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {
        // Both lists are updated before the base onResume runs, so coming back to the screen shows
        // the current download state.
        downloadingView.refreshList();
        finishedView.openPending();
        super.onResume();
    }

	@Override
	public void onCheckChanged(DownloadManager_CheckBox checkBox, boolean isChecked) {
		// Matches the checkbox by identity against the two fields, and any other checkbox is
		// ignored.
		if(checkBox == loadingCheckBox){
			LogUtil.logDebug(TAG, "checkBox_loading = " + isChecked);
			GameClientApplication.appSettings.setHintOnDownloadFinish(isChecked);
		}else if (checkBox == finishCheckBox){
			LogUtil.logDebug(TAG, "checkBox_finish = " + isChecked);
			GameClientApplication.appSettings.setDeleteFileOnInstallFinished(isChecked);
		}
	}
}
