package com.norlalin.boxwan.view.gamehall;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.customtools.FileCache;
import com.download.task.DownloadException;
import com.download.task.DownloadManager;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.model.game.GameToUpdate;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.ToastHelper;

//To handle the click when user clicks the item in the games grid control
class GameItemClickListener implements View.OnClickListener {
    /**
     * Row that owns the tile; supplies the context, the edit-mode flag and the host for new
     * downloads.
     */
    final GameHall_Games_OneLine line;

    GameItemClickListener(GameHall_Games_OneLine oneLine) {
        this.line = oneLine;
    }

    @Override
    public void onClick(View view) {
        // The tile's tag must be a GameToShow and the tile must contain the progress view; neither
        // is checked.
        GameToShow game = (GameToShow) view.getTag();
        GameHall_Item_Progress itemProgress = (GameHall_Item_Progress) view.findViewById(R.id.game_hall_item_progress);
        if (game.state == 0) {
            // In edit mode, a tap on a state-0 game sends an ACTION_DELETE intent with a package
            // URI for its package name, and nothing else runs.
            if (this.line.editMode) {
                Uri uri = Uri.fromParts("package", game.packageName, null);
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                this.line.getContext().startActivity(intent);
                return;
            }
            GameToUpdate updateInfo = GameClientApplication.gameSession.getUpdate(game.packageName);
            // An update is offered only when the session holds update info for the package and
            // isVersionNewer accepts the shown version against the update's version.
            if (updateInfo != null && ClientUpdateManager.isVersionNewer(game.version, updateInfo.version)) {
                DownloadManager downloader = GameClientApplication.downloadManager;
                // Tasks are looked up by URL, so a repeat tap finds the existing update task
                // instead of starting another.
                DownloadTask task = downloader.getTask(updateInfo.url);
                if (task != null) {
                    // A task with status 1 or 0 is paused and bound to the tile's progress view;
                    // any other status gets the view added as listener and is resumed.
                    if (task.getStatus() == 1 || task.getStatus() == 0) {
                        downloader.pauseTask(task);
                        itemProgress.bindTask(task);
                        return;
                    }
                    task.addListener(itemProgress);
                    downloader.resumeTask(task);
                } else if (updateInfo.type == 1) {
                    ConfigDialog dialog = new ConfigDialog(this.line.getContext());
                    dialog.setCancelable(false);
                    // A null or whitespace-only title falls back to a message built from the game
                    // name and a string resource.
                    if (updateInfo.title == null || updateInfo.title.trim().length() <= 0) {
                        dialog.setMessage("「" + game.name + this.line.getContext().getString(R.string.game_hall_force_update));
                    } else {
                        dialog.setMessage(updateInfo.title);
                    }
                    dialog.setIcon(R.drawable.icon);
                    if (updateInfo.desc != null && updateInfo.desc.trim().length() > 0) {
                        dialog.setDescribe(updateInfo.desc);
                    }
                    dialog.setLeftButton(R.string.btn_update, new DownloadRetryListener(this, game, updateInfo, itemProgress, downloader)).setRightButton(R.string.btn_cancel, new EmptyDismissListener(this)).show();
                } else {
                    ConfigDialog dialog = new ConfigDialog(this.line.getContext());
                    dialog.setCancelable(false);
                    if (updateInfo.title == null || updateInfo.title.trim().length() <= 0) {
                        dialog.setMessage("「" + game.name + this.line.getContext().getString(R.string.game_hall_hint_update));
                    } else {
                        dialog.setMessage(updateInfo.title);
                    }
                    dialog.setIcon(R.drawable.icon);
                    if (updateInfo.desc != null && updateInfo.desc.trim().length() > 0) {
                        dialog.setDescribe(updateInfo.desc);
                    }
                    dialog.setLeftButton(R.string.btn_update, new DownloadConfirmListener(this, game, updateInfo, itemProgress, downloader)).setRightButton(R.string.launch_btn_later, new LaunchLaterListener(this, game)).show();
                }
            } else {
                // The play count in cacheStore is bumped only after startActivity returns; if
                // launching throws, the exception is caught and the tap does nothing more.
                try {
                    GameClientApplication.instance.startActivity(game.intent);
                    GameClientApplication.cacheStore.increment(game.progress, game.packageName, game.name);
                } catch (Exception e) {
                }
            }
        } else if (game.state == 1) {
            if (game.url.startsWith("assets://")) {
                game.filePath = FileCache.obtainFile(this.line.getContext(), game.url.substring("assets://".length()), FileCache.getApkDir(), true);
                if (game.filePath != null) {
                    game.state = 2;
                    view.findViewById(R.id.game_hall_item_download_finish).setVisibility(View.VISIBLE);
                    GameClientApplication.installPackage(game.filePath, null);
                    return;
                }
                return;
            }
            DownloadManager downloader = GameClientApplication.downloadManager;
            DownloadTask task = downloader.getTask(game.url);
            if (task != null) {
                if (task.getStatus() == 1 || task.getStatus() == 0) {
                    downloader.pauseTask(task);
                    itemProgress.bindTask(task);
                    return;
                }
                task.addListener(itemProgress);
                downloader.resumeTask(task);
                return;
            }
            // No task yet: the progress view is cleared and a new task is built that saves as the
            // package name plus ".apk" and reports to the tile's progress view.
            itemProgress.clearState();
            // Fully qualified because the imported DownloadTask is the com.download.task type; the
            // concrete class comes from com.download.manager.
            DownloadTask newTask = new com.download.manager.DownloadTask(game.url, itemProgress, game.packageName + ".apk", game.name, game.iconUrl);
            newTask.setIcon(game.icon);
            newTask.setListener(itemProgress);
            try {
                // The row is passed as host; a DownloadException resets the progress view and
                // shows its message through ToastHelper.showReplacing.
                downloader.checkStorageAndStart(this.line, newTask, itemProgress);
            } catch (DownloadException ex) {
                itemProgress.resetState();
                ToastHelper.showReplacing(ex.getMessage());
            }
        } else if (game.state == 2) {
            GameClientApplication.installPackage(game.filePath, null);
        }
    }
}
