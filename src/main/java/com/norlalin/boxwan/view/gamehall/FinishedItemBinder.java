/*
 * Fills one row of the finished-downloads list for a downloaded APK file. It makes the list the
 * click listener of the row and both buttons, and attaches DownloadEntry tags that tell the list
 * which file and package a click concerns. With parsed ApkInfo the row shows the app icon, label
 * and an install, update or installed note, chosen by checking the package against the list's
 * gamesByKey; with null ApkInfo it becomes a file-error row with only the second button.
 */
package com.norlalin.boxwan.view.gamehall;

import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.game.GameToShow;

import java.io.File;

class FinishedItemBinder implements Runnable {
    private final File file;
    private final ApkInfo info;
    final DownloadManager_Finished list;
    private final View itemView;

    FinishedItemBinder(DownloadManager_Finished list, View itemView, File file, ApkInfo apkInfo) {
        this.list = list;
        this.itemView = itemView;
        this.file = file;
        this.info = apkInfo;
    }

    @Override
    public void run() {
        this.itemView.setOnClickListener(this.list);
        // Formatter turns the file's byte length into a locale-aware size string, such as 1.5 MB.
        String size = Formatter.formatFileSize(this.list.getContext(), this.file.length());
        FrameLayout image = (FrameLayout) this.itemView.findViewById(R.id.download_manager_item_image);
        // The placeholder background is cleared before the icon view is added, so the frame shows
        // only the app icon or the error icon.
        image.setBackgroundDrawable(null);
        ImageView icon = new ImageView(this.list.getContext());
        image.addView(icon);
        TextView title = (TextView) this.itemView.findViewById(R.id.download_manager_item_title);
        TextView subview = (TextView) this.itemView.findViewById(R.id.download_manager_item_size);
        subview.setText(size);
        TextView button1 = (TextView) this.itemView.findViewById(R.id.download_manager_item_btn_1);
        button1.setText(R.string.download_manager_btn_install);
        // The install button's tag carries only the path; label and package stay null.
        button1.setTag(new DownloadEntry(this.itemView, this.file.getAbsolutePath(), null, null, false));
        button1.setOnClickListener(this.list);
        TextView button2 = (TextView) this.itemView.findViewById(R.id.download_manager_item_btn_2);
        button2.setOnClickListener(this.list);
        if (this.info != null) {
            // Registering the row under its package name lets the list look the row up again by
            // package.
            this.list.viewsByKey.put(this.info.packageName, this.itemView);
            this.itemView.setTag(new DownloadEntry(this.itemView, this.file.getAbsolutePath(), null, this.info.packageName, false));
            icon.setImageDrawable(this.info.icon);
            title.setText(this.info.label);
            button2.setTag(new DownloadEntry(this.itemView, this.file.getAbsolutePath(), this.info.label, this.info.packageName, false));
            GameToShow gameToShow = (GameToShow) this.list.gamesByKey.get(this.info.packageName);
            TextView describe = (TextView) this.itemView.findViewById(R.id.download_manager_item_describe);
            describe.setVisibility(View.VISIBLE);
            if (gameToShow != null) {
                // If isVersionNewer accepts the catalogue version against the APK's versionName,
                // the row shows the update note and keeps the tag set above.
                if (ClientUpdateManager.isVersionNewer(gameToShow.version, this.info.versionName)) {
                    describe.setText(R.string.download_manager_update_available);
                    return;
                } else {
                    describe.setText(R.string.download_manager_installed);
                    // Only this branch replaces the row tag with one whose last flag is true.
                    this.itemView.setTag(new DownloadEntry(this.itemView, this.file.getAbsolutePath(), null, this.info.packageName, true));
                    return;
                }
            }
            // A package missing from gamesByKey falls through to the plain install-available note.
            describe.setText(R.string.download_manager_install_available);
            return;
        }
        // Unparseable file: the install button is hidden, the error icon and title are shown, no
        // row tag is set, and the second button's tag still carries the file path.
        button1.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.icon_error);
        title.setText(R.string.download_manager_file_error);
        button2.setTag(new DownloadEntry(this.itemView, this.file.getAbsolutePath(), null, null, false));
    }
}
