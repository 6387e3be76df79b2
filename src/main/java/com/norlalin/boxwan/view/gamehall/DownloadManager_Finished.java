/*
 * Lists the APK files in the cache APK directory, sorted by FileModifiedComparator, with the file
 * count in the title; setTitleView must run before attachment because onAttachedToWindow calls
 * refresh. refresh inflates one blank row per file and hands the files to FinishedScanRunnable on
 * a new thread, while postThumbnail queues a FinishedItemBinder on the UI thread to fill a row.
 * Clicking a row starts an install and records its key in pendingKey. openPending later reloads
 * the installed games and either drops that row, when its file is gone, or binds it again.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.task.DownloadTask;
import com.android.customtools.FileCache;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.game.FileModifiedComparator;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.DensityUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DownloadManager_Finished extends LinearLayout implements
		View.OnClickListener {
	public DownloadManager_Finished(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadManager_Finished(Context context) {
		super(context);
	}

	private TextView titleView;

	/**
	 * viewsByKey maps an entry key to its row view; gamesByKey maps an installed game's package
	 * name to its GameToShow and is rebuilt by reloadGames.
	 */
	HashMap viewsByKey = new HashMap();
	HashMap gamesByKey = new HashMap();

	private String pendingKey;

	/**
	 * View.post queues the binder to run on the UI thread, which lets a background thread hand a
	 * row over for binding.
	 */
	final void postThumbnail(View view, ApkInfo apk, File f) {
		post(new FinishedItemBinder(this, view, f, apk));
	}

	void removeEntry(DownloadEntry entry) {
		removeView(entry.view);
		viewsByKey.remove(entry.key);
		// The count is re-read from the directory, not taken from the remaining rows.
		updateTitleCount();
	}

	/**
	 * Nothing happens when there is no row, or no tagged entry, for the key.
	 */
	private void handleEntry(String key) {
		View view = (View) viewsByKey.get(key);
		if (view != null) {
			DownloadEntry entry = (DownloadEntry) view.getTag();
			if (entry != null) {
				File file = new File(entry.path);
				if (!file.exists()) {
					removeEntry(entry);
				} else {
					postThumbnail(view,
							ApkInfo.parse(getContext(), entry.path), new File(
									entry.path));
				}
			}
		}
	}

	private void updateTitleCount() {
		File[] files = FileCache.getApkDir().listFiles(new ApkFileFilter());
		titleView.setText(getContext().getString(
				R.string.download_manager_finish)
				+ " (" + files.length + ")");
	}

	private void reloadGames() {
		gamesByKey.clear();
		List games = GameClientApplication.gameSession.getInstalledGames();
		for (int i = 0; i < games.size(); i++) {
			GameToShow game = (GameToShow) games.get(i);
			gamesByKey.put(game.packageName, game);
		}
	}

	public synchronized void refresh() {
		removeAllViews();
		viewsByKey.clear();
		gamesByKey.clear();

		File[] files = FileCache.getApkDir().listFiles(new ApkFileFilter());
		if (files != null) {
			// Sorting is skipped for a null listing, which then takes the empty branch below.
			Arrays.sort(files, new FileModifiedComparator());
		}
		if (files == null || files.length <= 0) {
			titleView.setText(getContext().getString(
					R.string.download_manager_finish));

			TextView tipView = new TextView(getContext());
			tipView.setTextColor(Color.GRAY);
			tipView.setTextSize(18);
			tipView.setText(R.string.download_manager_finish_nothing);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DensityUtil.dpToPx(15);
			addView(tipView, lp);
		} else {
			titleView.setText(getContext().getString(
					R.string.download_manager_finish)
					+ " (" + files.length + ")");
			LayoutInflater inflater = LayoutInflater.from(getContext());

			// The installed-games map is filled before the scan thread starts.
			reloadGames();

			for (int i = 0; i < files.length; i++) {
				addView(inflater.inflate(R.layout.download_manager_item, this,
						false));
			}

			new Thread(new FinishedScanRunnable(this, files)).start();
		}
	}

	public void setTitleView(TextView title) {
		titleView = title;
	}

	public void addItem(DownloadTask task) {
		// The gray empty hint, when it is the first child, is removed before the new row is
		// appended; exceptions from any step are caught and ignored.
		try {
			View origFirst = getChildAt(0);
			if (origFirst != null && origFirst instanceof TextView) {
				removeViewAt(0);
			}

			LayoutInflater inflater = LayoutInflater.from(getContext());
			View child = inflater.inflate(R.layout.download_manager_item, this,
					false);
			addView(child);

			// The file path is the save folder followed by the file name, built the same way as in
			// markPending.
			final File file = new File(task.getSaveDir() + task.getFileName());
			postThumbnail(child,
					ApkInfo.parse(getContext(), file.getAbsolutePath()), file);

			updateTitleCount();
		} catch (Exception e) {
		}
	}

	public void openPending() {
		// pendingKey is used once: it is cleared after handling, and nothing happens while it is
		// null.
		if (pendingKey != null) {
			reloadGames();
			handleEntry(pendingKey);
			pendingKey = null;
		}
	}

	public void markPending(DownloadTask task) {
		final File file = new File(task.getSaveDir() + task.getFileName());
		ApkInfo apk = ApkInfo.parse(getContext(), file.getAbsolutePath());
		// When the APK cannot be parsed, pendingKey keeps its previous value.
		if (apk != null) {
			pendingKey = apk.packageName;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download_manager_item_btn_1
				|| v.getId() == R.id.download_manager_item) {
			DownloadEntry entry = (DownloadEntry) v.getTag();
			// Entries marked selected do not start an install.
			if (null != entry && !entry.selected) {
				pendingKey = entry.key;
				GameClientApplication.installPackage(entry.path, null);
			}
		} else if (v.getId() == R.id.download_manager_item_btn_2) {
			DownloadEntry entry = (DownloadEntry) v.getTag();
			if (null != entry) {
				String path = entry.path;
				String name = entry.name;
				// Without a name the generic hint is used; with one, the hint reads hint_delete_2,
				// then the name, then hint_delete_3.
				String deleteHint = getContext().getString(
						R.string.download_manager_hint_delete_1);
				if (null != name) {
					deleteHint = getContext().getString(
							R.string.download_manager_hint_delete_2)
							+ name
							+ getContext().getString(
									R.string.download_manager_hint_delete_3);
				}

				new ConfigDialog(getContext()).setMessage(deleteHint)
						.setIcon(R.drawable.alert_image)
						.setLeftButton(R.string.btn_delete,
								new RemoveItemListener(this, path, entry))
						.setRightButton(R.string.btn_cancel,
								new DismissListener(this)).show();
			}
		}
	}

}
