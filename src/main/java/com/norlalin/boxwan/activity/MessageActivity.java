/*
 * Shows a pushed message as a dialog that offers to download or update the advertised package. The
 * PushMessage comes from the launching intent's "PushMessage" extra. If the message or any
 * required field is missing, the activity finishes at once. The confirm button is handled by
 * MessageConfirmListener, which creates downloadTask and passes this activity to the download
 * manager as its DownloadHost. The icon arrives later through onDrawableReady.
 */
package com.norlalin.boxwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.android.customtools.BaseActivity;
import com.android.customtools.image.AnimatedImageView;
import com.android.customtools.image.DrawableListener;
import com.download.task.DownloadException;
import com.download.task.DownloadHost;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.receiver.PushMessage;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.ToastHelper;

/** 
 * 推送消息
 */
public class MessageActivity extends BaseActivity implements DownloadHost, DrawableListener {
	private static final String	TAG	= MessageActivity.class.getSimpleName();

	PushMessage							pushMessage;

	DownloadTask					downloadTask;

	private ConfigDialog	messageDialog;

	@Override
	protected void onCreate(Bundle save) {
		// The initialized flag is set before super.onCreate. This activity is bound as the current
		// one only if the application has no current activity.
		GameClientApplication.setInitialized(true);
		super.onCreate(save);
		if (GameClientApplication.getCurrentActivity() == null)
			GameClientApplication.instance.bindActivity(this);

		Intent data = getIntent();
		pushMessage = (PushMessage) data.getSerializableExtra("PushMessage");
		if (isValidMessage(pushMessage)) {
			messageDialog = new ConfigDialog(this);
			// The dialog cannot be cancelled, so the user has to press one of its two buttons.
			messageDialog.setCancelable(false);
			messageDialog.setMessage(pushMessage.title);
			messageDialog.setIcon(R.drawable.icon);
			if (pushMessage.body != null) {
				messageDialog.setDescribe(pushMessage.body);
			}
			// A launch intent exists only when the package is installed, so its presence turns the
			// left button into update instead of download.
			boolean isUpdate = getPackageManager().getLaunchIntentForPackage(pushMessage.packageName) != null;
			messageDialog.setLeftButton(isUpdate ? R.string.btn_update : R.string.btn_download, new MessageConfirmListener(this, isUpdate))
					.setRightButton(R.string.btn_cancel, new MessageCancelListener(this)).show();
			// The new view is not kept. It is created with this activity as its DrawableListener,
			// whose onDrawableReady receives the icon.
			new AnimatedImageView(this, null, this, pushMessage.icon, pushMessage.packageName);
		} else {
			finish();
		}

	}

	private boolean isValidMessage(PushMessage msg) {
		// All seven fields must be non-null, including body.
		return msg != null && (msg.name != null && msg.title != null && msg.body != null && msg.packageName != null && msg.version != null && msg.url != null && msg.icon != null);
	}

	final void restartApp() {
		// Relaunches this app's own launcher entry in a new task. The message activity finishes
		// before the start call.
		Intent i = GameClientApplication.instance.getPackageManager().getLaunchIntentForPackage(GameClientApplication.instance.getPackageName());
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		finish();
		GameClientApplication.instance.startActivity(i);
	}

	@Override
	public Context getContext(Object listener) {
		return this;
	}

	@Override
	public void onDrawableReady(Drawable drawable) {
		// The dialog icon is set first. downloadTask stays null until the confirm button runs, and
		// the resulting exception is dropped after the dialog has already been updated.
		try {
			messageDialog.setIcon(drawable);
			downloadTask.setIcon(drawable);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTaskStart(DownloadTask task, Object listener) {
		try {
			// addTask can throw DownloadException. In that case its message is shown as a
			// replacing toast instead of the added-to-list notice.
			GameClientApplication.downloadManager.addTask(task);
			ToastHelper.show(getString(R.string.download_add_to_list, pushMessage.name), Toast.LENGTH_LONG, true);
		} catch (DownloadException e) {
			ToastHelper.showReplacing(e.getMessage());
		}
	}

	@Override
	public void onTaskStop(DownloadTask task, Object listener) {
	}

	@Override
	public void onTaskFinish(DownloadTask task, Object listener) {
		// Shows the same added-to-list toast that onTaskStart shows.
		ToastHelper.show(getString(R.string.download_add_to_list, pushMessage.name), Toast.LENGTH_LONG, true);
	}
}
