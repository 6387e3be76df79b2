/*
 * Performs one task's transfer on a pool thread. It resumes from any partial temp file and
 * requests the rest with an HTTP Range header. It then streams the body into the temp file, moves
 * and verifies the finished file, and drops the task from the manager's list. Up to three attempts
 * are made, and a null response or an IOException costs one attempt plus a three-second wait. The
 * task's status is the only channel with the manager: pause or removal set it elsewhere and this
 * loop polls it between buffers, while this code sets 1 while reading, 3 when done and 4 when
 * attempts run out.
 */
package com.download.manager;

import com.download.manager.http.HttpConnector;
import com.download.manager.http.HttpRequest;
import com.download.task.DownloadLogger;
import com.download.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DownloadRunnable implements Runnable {
    final DownloadManager manager;
    private DownloadTask task;

    public DownloadRunnable(DownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        if (task != null) {
            // A task that is already paused when the thread starts is not downloaded at all.
            if (task.getStatus() == DownloadTask.STATE_PAUSED) {
                DownloadLogger.info(manager.logTag, ("file is pause,so not to down..."));
            } else {
                // Refreshes savePath and tempPath in case the directory changed after the task was
                // queued.
                manager.checkSavePath();
                int retries = 3;
                task.setSaveDir(manager.savePath);
                long currLen = 0;
                String savedFilePath = manager.savePath + task.getFileName();
                String tempFilePath = manager.tempPath + task.getTempName();

                if (tempFilePath == null || (tempFilePath = tempFilePath.trim()).length() <= 0) {
                    task.setStatus((byte) 4);
                    return;
                }
                // Any pass that reaches the end of the try block returns at the bottom, including
                // a paused or removed stop; only the two continue paths loop again.
                while (retries > 0) {
                    DownloadLogger.error("download", ("DownLoadRunnable.retryTimes = " + retries));
                    InputStream inputStream = null;
                    FileOutputStream fo = null;
                    try {
                        File tempFile = new File(tempFilePath);

                        if (tempFile.exists() == false) {
                            tempFile.createNewFile();
                            DownloadLogger.info(manager.logTag, ("The first time to download this file.."));

                        } else {
                            // The temp file's current length is the resume offset; for example,
                            // 1000 bytes already written produce the header "bytes=1000-".
                            currLen = tempFile.length();
                            DownloadLogger.info(manager.logTag, ("file has download portion :currLen=" + currLen));
                        }
                        String destUrl = task.getUrl();
                        if (task.isResumable()) {
                            // currLen == 0 tells the task whether this is the first request for
                            // the file.
                            destUrl = task.getDownloadUrl(currLen == 0);
                        }
                        HttpRequest hr = new HttpRequest(destUrl);
                        if (currLen > 0) {
                            hr.addHeader("RANGE", ("bytes=" + currLen + "-"));
                        }
                        HttpRequest resp = HttpConnector.execute(hr);

                        // Checked after the connection returns, so a pause made during the request
                        // stops before anything is written.
                        if (task.getStatus() == DownloadTask.STATE_PAUSED) {
                            DownloadLogger.info(manager.logTag, ("file is pause,so not to down..."));
                            return;
                        } else if ((resp == null || resp.getInputStream() == null)) {
                            if (retries > 0) {
                                retries--;
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            } else {
                                task.setStatus((byte) 4);
                                return;
                            }
                        }
                        if (resp.getSuffix() != null && resp.getSuffix().length() > 0) {
                            task.setServerFileName(resp.getSuffix());
                        }
                        // A partial response is appended to the temp file. A full response
                        // overwrites it and resets currLen, since that body starts from byte 0.
                        if (resp.isPartial()) {
                            DownloadLogger.info(manager.logTag, ("support accept byte..."));
                            fo = new FileOutputStream(tempFile, true);
                        } else {
                            fo = new FileOutputStream(tempFile);
                            currLen = 0;
                        }
                        if (currLen < 0) {
                            currLen = 0;
                        }
                        long maxLen = resp.getTotalSize();
                        // When the total equals the content length, it is taken as the size of the
                        // remaining part and the bytes already on disk are added. For example,
                        // 1000 bytes kept with both values at 500 gives maxLen 1500.
                        if (maxLen == resp.getContentLength()) {
                            maxLen += currLen;
                        }
                        task.setTotalBytes(maxLen);
                        task.setDownloadedBytes(currLen);
                        DownloadLogger.info(manager.logTag, ("maxLen=" + maxLen));
                        inputStream = resp.getInputStream();

                        byte[] buf = new byte[4096];
                        int count = 0;
                        task.setStatus((byte) 1);// 更改状态为下载中
                        // 每500毫秒通知一次进度并保存任务
                        long last = System.currentTimeMillis();
                        while ((count = inputStream.read(buf)) != -1) {
                            // Checked before each write, so a pause or removal stops within one
                            // 4096-byte buffer; the last buffer read is not written, and the temp
                            // file keeps only what was.
                            if (task.getStatus() == DownloadTask.STATE_PAUSED
                                    || task.getStatus() == (byte) 5) {// 任务已被暂停或移除，不再下载
                                break;
                            }
                            DownloadLogger.info("DownLoadDemo", ("down....currLen=" + currLen));
                            fo.write(buf, 0, count);
                            currLen += count;

                            task.setDownloadedBytes(currLen);
                            // Progress and the database record are refreshed at most about every
                            // 500 ms rather than per buffer, which limits listener and database
                            // calls.
                            if (System.currentTimeMillis() - last > 500) {
                                task.setProgress(maxLen, currLen);
                                last = System.currentTimeMillis();
                                manager.saveTask(task);
                            }
                        }
                        if (task.getStatus() != DownloadTask.STATE_PAUSED) {// 未被暂停时通知最终进度
                            task.setProgress(maxLen, currLen);
                        }

                        fo.flush();
                        fo.close();
                        inputStream.close();

                        // Only a download that ran to its end gets here. The temp file is renamed
                        // inside tempPath to the final file name, then FileUtils.verifyFile is
                        // given that path and the save path, and its exceptions are ignored.
                        if (task.getStatus() != DownloadTask.STATE_PAUSED
                                && task.getStatus() != (byte) 5) {// 任务被暂停或者是删除，就不执行之后的举动了
                            DownloadLogger.info(manager.logTag, ("rename to :" + task.getFileName()));
                            tempFile.renameTo(new File(manager.tempPath + task.getFileName()));
                            try {
                                FileUtils.verifyFile(manager.tempPath + task.getFileName(), savedFilePath, null);
                            } catch (Exception e) {
                            }
                            // Removal and persisting happen under the manager's monitor, so they
                            // do not interleave with addTask, removeTask or saveTasks.
                            synchronized (manager) {
                                manager.tasks.remove(task);
                                manager.saveTasks();
                            }
                            // Status 3 is set only after the task has left the stored list; then
                            // the manager's callback, if any, is told.
                            task.setStatus((byte) 3);
                            if (manager.callback != null) {
                                manager.callback.onTaskChanged(task);
                            }
                        }
                    } catch (IOException e) {
                        // An IO failure costs one attempt; continue still runs the finally block,
                        // which closes both streams.
                        retries--;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;

                    } finally {
                        try {
                            if (fo != null) {
                                fo.close();
                                fo = null;
                            }
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                        } catch (IOException e) {
                        }
                    }
                    return;
                }
                // Reached only after all three attempts have been used up.
                task.setStatus((byte) 4);
            }
        }
    }
}
