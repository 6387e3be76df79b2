/*
 * Shows one row per task in the application's download manager, with a progress view, sizes, a
 * pause/resume button and a delete button, and puts the task count in the title. setTitleView must
 * be called before the view is attached, because onAttachedToWindow rebuilds the list and writes
 * into the title. Each row and its first button are tagged with their task and switch it between
 * pause and resume on click. The second button opens a confirmation dialog whose delete button
 * goes to CancelDownloadListener, and removeItem drops the row tagged with a given task.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.task.DownloadManager;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.DensityUtil;

import java.util.ArrayList;

public class DownloadManager_Downloading extends LinearLayout implements
		View.OnClickListener {
	public DownloadManager_Downloading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadManager_Downloading(Context context) {
		super(context);
	}

	DownloadManager taskManager = GameClientApplication.downloadManager;
	private TextView titleView;

	/**
	 * Counts the manager's task list, not the child views, so after removeItem the title follows
	 * whatever the manager now holds.
	 */
	final void updateTitle() {
		ArrayList<DownloadTask> tasks = taskManager.getAllTasks();

		titleView.setText(getContext().getString(
				R.string.download_manager_downloading)
				+ " (" + tasks.size() + ")");
	}

	public void refreshList() {
		removeAllViews();

		ArrayList<DownloadTask> tasks = taskManager.getAllTasks();
		// A null or empty list shows a gray hint with a 15dp left margin and a title without a
		// count.
		if (tasks == null || tasks.size() <= 0) {
			titleView.setText(getContext().getString(
					R.string.download_manager_downloading));

			TextView tipView = new TextView(getContext());
			tipView.setTextColor(Color.GRAY);
			tipView.setTextSize(18);
			tipView.setText(R.string.download_manager_downloading_nothing);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DensityUtil.dpToPx(15);
			addView(tipView, lp);
		} else {
			titleView.setText(getContext().getString(
					R.string.download_manager_downloading)
					+ " (" + tasks.size() + ")");

			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (DownloadTask task : tasks) {
				// Passing this as parent with attachToRoot false gives the row LinearLayout params
				// from its layout; the row itself is added a few lines below.
				View child = inflater.inflate(R.layout.download_manager_item,
						this, false);
				child.setTag(task);
				child.setOnClickListener(this);
				addView(child);

				FrameLayout iconLay = (FrameLayout) child
						.findViewById(R.id.download_manager_item_image);
				// With a root and no attach flag, inflate attaches the loading layout to iconLay
				// and returns iconLay, so iconView is the frame itself.
				View iconView = inflater.inflate(
						R.layout.download_manager_item_loading, iconLay);
				GameHall_Item_Progress progressBar = (GameHall_Item_Progress) iconLay
						.findViewById(R.id.game_hall_item_progress);
				progressBar.bindTask(task);
				// The progress view is both bound to the task and registered as its listener, so
				// it receives the task's updates.
				task.addListener(progressBar);

				ImageView icon = (ImageView) iconView
						.findViewById(R.id.game_hall_item_icon);
				if (task.getIcon() != null) {
					Drawable drawable = task.getIcon();
					icon.setImageDrawable(drawable);
				}

				TextView textTitle = (TextView) child
						.findViewById(R.id.download_manager_item_title);
				TextView textSize = (TextView) child
						.findViewById(R.id.download_manager_item_size);
				textSize.setText(Formatter.formatFileSize(getContext(),
						task.getTotalBytes()));

				TextView textDescribe = (TextView) child
						.findViewById(R.id.download_manager_item_describe);
				// Downloaded bytes are shown only once they are above zero; otherwise the text
				// view keeps its layout default.
				if (task.getDownloadedBytes() > 0) {
					textDescribe.setText(Formatter.formatFileSize(getContext(),
							task.getDownloadedBytes()));
					textDescribe.setVisibility(View.VISIBLE);
				}

				TextView bType1 = (TextView) child
						.findViewById(R.id.download_manager_item_btn_1);
				// Status 0 or 1 labels the button pause and any other status resume, the same
				// split onClick uses to choose pauseTask or resumeTask.
				if (task.getStatus() == 1
						|| task.getStatus() == 0) {
					bType1.setText(R.string.download_manager_btn_pause);
				} else {
					bType1.setText(R.string.download_manager_btn_resume);
				}
				bType1.setTag(task);
				bType1.setOnClickListener(this);

				TextView bType2 = (TextView) child
						.findViewById(R.id.download_manager_item_btn_2);
				// The delete button carries a holder with this view, the row and the task, and the
				// dialog's delete listener receives that holder.
				bType2.setTag(new DownloadItemHolder(this, child, task));
				bType2.setOnClickListener(this);

				// Falls back to the file name when the task has no description. The delete hint in
				// onClick does the same.
				if (task.getDescription() != null) {
					textTitle.setText(task.getDescription());
				} else {
					textTitle.setText(task.getFileName());
				}
				progressBar.setListener(new DownloadStateTextUpdater(this,
						bType1, textSize, textDescribe));
			}
		}
	}

	public void setTitleView(TextView title) {
		titleView = title;
	}

	public void removeItem(DownloadTask task) {
		// Matches by identity on the tag and stops at the first hit; with no match nothing
		// changes, including the title.
		for (int i = 0, n = getChildCount(); i < n; i++) {
			View child = getChildAt(i);
			DownloadTask item = (DownloadTask) child.getTag();
			if (item == task) {
				removeViewAt(i);
				updateTitle();
				break;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshList();
	}

	@Override
	public void onClick(View v) {
		// The row itself and its first button share this branch because both are tagged with the
		// task.
		if (v.getId() == R.id.download_manager_item_btn_1
				|| v.getId() == R.id.download_manager_item) {
			DownloadTask task = (DownloadTask) v.getTag();
			if (task.getStatus() == 1
					|| task.getStatus() == 0) {
				taskManager.pauseTask(task);
			} else {
				taskManager.resumeTask(task);
			}
		} else if (v.getId() == R.id.download_manager_item_btn_2) {
			// The hint uses the description, or the file name when there is none. Deletion itself
			// happens only through the dialog's left button.
			DownloadItemHolder holder = (DownloadItemHolder) v.getTag();
			String name = holder.task.getDescription();
			if (name == null) {
				name = holder.task.getFileName();
			}
			String deleteHint = getContext().getString(
					R.string.download_manager_hint_delete_2)
					+ name
					+ getContext().getString(
							R.string.download_manager_hint_delete_4);

			new ConfigDialog(getContext()).setMessage(deleteHint)
					.setIcon(R.drawable.alert_image)
					.setLeftButton(R.string.btn_delete,
							new CancelDownloadListener(this, holder))
					.setRightButton(R.string.btn_cancel,
							new CloseDialogListener(this)).show();
		}
	}
}
