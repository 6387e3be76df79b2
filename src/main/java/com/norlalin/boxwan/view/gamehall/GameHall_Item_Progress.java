/*
 * A tile overlay that mirrors a DownloadTask's status as its TaskStatusListener. Each callback
 * maps a status or progress report to a Runnable and posts it to this view, so the child views
 * found in onFinishInflate are changed on the UI thread whichever thread reports the event.
 * Waiting, running, paused, progress, completion, failure and deletion each have their own
 * Runnable class, which receives this view and the task. An optional DownloadCallback can be told
 * of state changes through notifyListener. bindTask, resetState and clearState let the owning row
 * drive the view directly.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.download.task.DownloadTask;
import com.download.task.TaskStatusListener;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.R;

public class GameHall_Item_Progress extends FrameLayout implements TaskStatusListener {

    public GameHall_Item_Progress(Context context) {
        super(context);
        init();
    }

    public GameHall_Item_Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_Item_Progress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Child views bound in onFinishInflate; they are null until inflation completes.
     */
    View failView;
    View pauseView;
    View doingView;

    DownloadingImageView progressImage;
    TextView progressText;
    /**
     * Optional; notifyListener does nothing while it is null.
     */
    DownloadCallback listener;

    private void init() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        failView = findViewById(R.id.game_hall_item_progress_fail);
        pauseView = findViewById(R.id.game_hall_item_progress_pause);
        doingView = findViewById(R.id.game_hall_item_progress_doing);
        progressImage = (DownloadingImageView) findViewById(R.id.game_hall_item_progress_doing_image);
        progressText = (TextView) findViewById(R.id.game_hall_item_progress_doing_text);
    }

    /**
     * Integer percentage, truncated: 512 of 2048 gives 25. A zero denominator makes the long
     * division throw ArithmeticException, which is caught, so the result is 0.
     */
    int calcPercent(long numerator, long denominator) {
        int percent = 0;
        try {
            percent = (int)(numerator * 100L/denominator);
        } catch (Exception e) {
        }
        return percent;
    }
    
    private void updateProgress(DownloadTask task, long numerator, long denominator) {
        // post queues the runnable on this view's UI message queue, so the update runs on the main
        // thread.
        post(new ProgressUpdateRunnable(this, numerator, denominator, task));
    }

    private void updateDownloadState(DownloadTask task, boolean start) {
    	post(new ProgressWaitingRunnable(this, start , task));
    }
    
    private void setFailed(DownloadTask task, boolean destroy) {
        LogUtil.logDebug("download",".............setFailed");
        post(new ProgressResetRunnable(this, destroy, task));
    }

    private void showPausedState(DownloadTask task) {
    	post(new ProgressPausedRunnable(this, task));
    }

    private void showRunningState(DownloadTask task) {
    	post(new ProgressRunningRunnable(this, task));
    }
    
    final void notifyListener(DownloadTask task) {
        if (listener != null) {
            DownloadCallback cb = listener;
            cb.onStateChanged(task);
        }
    }

    public void setListener(DownloadCallback l){
        listener = l;
    }
    public void bindTask(DownloadTask task) {
        // Replays the task's current status through the three-argument callback with a null arg,
        // so the view matches the task right after binding; task must not be null.
        onStatusChanged(task, task.getStatus(), null);
    }

    public void resetState() {
        // Posts the failure reset with a null task and destroy set to false, unlike the failure
        // callbacks, which pass true.
        setFailed(null, false);
    }

	@Override
	public void onStatusChanged(DownloadTask task, byte status) {
        LogUtil.logDebug("download","downLoadError: "+status);
        setFailed(task, true);
	}

	@Override
	public void onStatusChanged(DownloadTask task, byte status, Object arg) {
        // task must be non-null here because getFileName and getUrl are called on it.
        LogUtil.logDebug("download","downLoadStateChanged[" + task.getFileName() + "], url = " + task.getUrl() + ", state = " + status + ", data = " + arg);
		// 0 enters the waiting state, 3 completes, 4 fails like the two-argument onStatusChanged, 5 hides; any
		// other value is ignored.
		switch(status) {
            case 0:
                updateDownloadState(task, true);
                break;
    	    // 1 shows the running state, 2 the paused state.
    	    case 1:
    	        showRunningState(task);
    	        break;
    	    case 2:
    	        showPausedState(task);
    	        break;
    	    case 3:
    	        doComplete(task);
    	        break;
    	    case 4:
    	        setFailed(task, true);
    	        break;
    	    case 5:
    	        doDelete(task);
    	        break;
    	    default:
    	        break;
    	}
	}

	@Override
	public void onProgress(DownloadTask task, long total, long downloaded) {
	    // The arguments swap order here: downloaded becomes the numerator and total the
	    // denominator.
	    updateProgress(task, downloaded, total);
	}

	@Override
	public boolean onFileNameExists(DownloadTask task, String url, String fileName) {
        LogUtil.logDebug("download","onFileNameExist: "+fileName+"("+url+")");
		// Always answers false to a file-name clash, after logging it.
		return false;
	}


    private void doDelete(DownloadTask task){
        // Logs the save directory and file name joined with no separator, then posts the hide
        // runnable.
        LogUtil.logDebug("download",".............doDelete@ "+task.getSaveDir()+task.getFileName());
        post(new ProgressHideRunnable(this, task));
    }

    private void doComplete(DownloadTask task) {
        LogUtil.logDebug("download",".............doComplete@ "+task.getSaveDir()+task.getFileName());
        post(new ProgressHideCallbackRunnable(this, task));
    }

    public void clearState() {
        // Posts the waiting-state runnable with no task and start false, the opposite of the
        // waiting case in onStatusChanged.
        updateDownloadState(null, false);
    }
}
