package com.norlalin.boxwan.view.gamehall;

import com.download.task.DownloadTask;

public interface DownloadCallback {
    void onCancel(DownloadTask downloadTask);

    void onComplete(GameHall_Item_Progress gameHall_Item_Progress, DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);
}
