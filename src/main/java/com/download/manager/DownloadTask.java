/*
 * Concrete download task holding the URL, file names, byte counts and status. It forwards status,
 * progress and file-clash events to one strongly held listener plus up to ten weakly held ones.
 * The constructor starts the task paused and derives the file name and temp name from the URL.
 * DownloadManager and DownloadRunnable then drive it through setStatus, setProgress and the byte
 * setters. Weak listeners whose referents have been collected are pruned whenever the list is
 * walked.
 */
package com.download.manager;

import android.graphics.drawable.Drawable;

import com.download.manager.util.Md5;
import com.download.task.TaskStatusListener;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadTask implements com.download.task.DownloadTask {
    public static String tempSuffix = "tmp";
    private String serverFileName;
    private long totalLength;
    /**
     * Never changed, since no setter exists, so DownloadRunnable asks getDownloadUrl for every
     * request.
     */
    private boolean resumable = true;
    private String url;
    private String fileName;
    private String saveDir;
    private String tempName;
    private String description;
    private Drawable icon;
    private long downloadedLength;
    private byte state;
    private String iconUrl;
    public TaskStatusListener listener;
    private ArrayList listeners;

    @Override
    public String getDownloadUrl(boolean firstRequest) {
        // The URL actually requested comes from the application's static settings, which receive
        // the stored URL and whether this is the first request.
        return GameClientApplication.appSettings.getDownloadUrl(url, firstRequest);
    }

    public void checkUrl() {
        // A null or blank URL sets status 4, which notifies through setStatus. It also notifies
        // every listener through the two-argument onStatusChanged with 0.
        if (url == null || (url = url.trim()).length() <= 0) {
            setStatus((byte) 4);
            if (listener != null) {
                listener.onStatusChanged(this, (byte) 0);
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                            .get(i)).get();
                    // Cleared references are removed in place; i-- keeps the entry that shifts
                    // into slot i from being skipped.
                    if (added == null) {
                        listeners.remove(i);
                        i--;
                    } else {
                        added.onStatusChanged(this, (byte) 0);
                    }
                }
            }
        }
        // When no name is given, one is derived from the URL.
        if (fileName == null || fileName.length() <= 0) {
            fileName = FileUtils.getFileName(url);
        }
        // Computed from the URL alone each time checkUrl runs; DownloadRunnable uses it to locate
        // the partial temp file.
        tempName = Md5.hash(url);
    }

    public DownloadTask(String url, TaskStatusListener listener, String fileName) {
        this.url = url;
        this.listener = listener;
        this.fileName = fileName;
        // Starting paused means a later setStatus to any other value counts as a change and
        // notifies listeners.
        state = STATE_PAUSED;
        checkUrl();
    }

    public DownloadTask(String url, TaskStatusListener listener, String fileName, String description, String iconUrl) {
        this(url, listener, fileName);
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public DownloadTask(String url, String fileName) {
        this(url, null, fileName);

    }


    @Override
    public void setStatus(byte newState) {
        // Listeners fire only on an actual change, and each receives the new status together with
        // saveDir plus fileName.
        if (state != newState) {
            LogUtil.logDebug("state", "setState = " + (newState == STATE_PAUSED ? "STATE_PAUSED" : newState));
            state = newState;
            if (listener != null) {
                listener.onStatusChanged(this, newState, saveDir + fileName);
                LogUtil.logDebug("state", "listener.acted...");
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                            .get(i)).get();
                    if (added == null) {
                        listeners.remove(i);
                        i--;
                    } else {
                        added.onStatusChanged(this, newState, saveDir + fileName);
                        LogUtil.logDebug("state", "addedListener " + i + " .acted...");

                    }
                }
            }
        }
    }


    @Override
    public boolean shouldRenameExisting(String url, String fileName) {
        // The strong listener's answer decides. Without a strong listener, the weak listeners are
        // only informed and false is returned, so prepareTask then rejects the existing file.
        if (listener != null) {
            return listener.onFileNameExists(this, url, fileName);
        } else {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                            .get(i)).get();
                    if (added == null) {
                        listeners.remove(i);
                        i--;
                    } else {
                        added.onFileNameExists(this, url, fileName);
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void setProgress(long totalBytes, long downloadedBytes) {
        if (listener != null) {
            listener.onProgress(this, totalBytes, downloadedBytes);
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                        .get(i)).get();
                if (added == null) {
                    listeners.remove(i);
                    i--;
                } else {
                    added.onProgress(this, totalBytes, downloadedBytes);
                }
            }
        }

    }

    @Override
    public byte getStatus() {
        return state;
    }

    @Override
    public void setDownloadedBytes(long bytes) {
        downloadedLength = bytes;

    }

    @Override
    public void setTotalBytes(long bytes) {
        totalLength = bytes;

    }

    @Override
    public void addListener(TaskStatusListener newListener) {
        // Null and the strong listener are never added to the weak list, and a listener already
        // present is not added twice.
        if (newListener != null && listener != newListener) {
            if (listeners == null) {
                listeners = new ArrayList();
            }
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference wr = (WeakReference) this.listeners.get(i);
                if (wr.get() == null) {
                    listeners.remove(i);
                    i--;
                } else if (wr.get() == newListener) {
                    return;
                }
            }
            listeners.add(new WeakReference(newListener));
            // Beyond ten entries the oldest are dropped from the front; for example, adding an
            // eleventh removes the first.
            if (listeners.size() > 10) {
                while (listeners.size() > 10) {
                    listeners.remove(0);
                }
            }
        }
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public long getTotalBytes() {
        return totalLength;
    }

    @Override
    public long getDownloadedBytes() {
        return downloadedLength;
    }

    @Override
    public String getSaveDir() {
        return saveDir;
    }

    @Override
    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;

    }

    @Override
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;

    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;

    }

    @Override
    public String getUrl() {
        return url;
    }


    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getTempName() {
        return tempName;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getFileName() {

        return fileName;
    }

    @Override
    public void setListener(TaskStatusListener listener) {
        this.listener = listener;

    }

}
