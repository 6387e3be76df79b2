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
    private boolean resumable = true;
    private String url;
    private String fileName;
    private String displayName;
    private String extension;
    private String tag;
    private Drawable icon;
    private long downloadedLength;
    private byte state;
    private String extra;
    public TaskStatusListener listener;
    private ArrayList listeners;

    @Override
    public String getSpeedText(boolean reset) {
        return GameClientApplication.appSettings.getDownloadUrl(url, reset);
    }

    public void checkUrl() {
        if (url == null || (url = url.trim()).length() <= 0) {
            setStatus((byte) 4);
            if (listener != null) {
                listener.onStatusChanged(this, (byte) 0);
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                            .get(i)).get();
                    if (added == null) {
                        listeners.remove(i);
                        i--;
                    } else {
                        added.onStatusChanged(this, (byte) 0);
                    }
                }
            }
        }
        if (fileName == null || fileName.length() <= 0) {
            fileName = FileUtils.getFileName(url);
        }
        extension = Md5.hash(url);
    }

    public DownloadTask(String string, TaskStatusListener listener, String fname) {
        url = string;
        this.listener = listener;
        fileName = fname;
        state = STATE_PAUSED;
        checkUrl();
    }

    public DownloadTask(String string, TaskStatusListener listener, String fname, String disV, String ext) {
        this(string, listener, fname);
        tag = disV;
        this.extra = ext;
    }

    public DownloadTask(String string, String fname) {
        this(string, null, fname);

    }


    @Override
    public void setStatus(byte newState) {
        if (state != newState) {
            LogUtil.logDebug("state", "setState = " + (newState == STATE_PAUSED ? "STATE_PAUSED" : newState));
            state = newState;
            if (listener != null) {
                listener.onStatusChanged(this, newState, displayName + fileName);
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
                        added.onStatusChanged(this, newState, displayName + fileName);
                        LogUtil.logDebug("state", "addedListener " + i + " .acted...");

                    }
                }
            }
        }
    }


    @Override
    public boolean addHeader(String path, String fname) {
        if (listener != null) {
            return listener.onValidateHeader(this, path, fname);
        } else {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                            .get(i)).get();
                    if (added == null) {
                        listeners.remove(i);
                        i--;
                    } else {
                        added.onValidateHeader(this, path, fname);
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void setProgress(long maxLen, long currLen) {
        if (listener != null) {
            listener.onProgress(this, maxLen, currLen);
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                TaskStatusListener added = (TaskStatusListener) ((WeakReference) listeners
                        .get(i)).get();
                if (added == null) {
                    listeners.remove(i);
                    i--;
                } else {
                    added.onProgress(this, maxLen, currLen);
                }
            }
        }

    }

    @Override
    public byte getStatus() {
        return state;
    }

    @Override
    public void setDownloadedBytes(long l) {
        downloadedLength = l;

    }

    @Override
    public void setTotalBytes(long maxLen) {
        totalLength = maxLen;

    }

    @Override
    public void removeListener(TaskStatusListener newListener) {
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
            if (listeners.size() > 10) {
                while (listeners.size() > 10) {
                    listeners.remove(0);
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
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
    public String getName() {
        return displayName;
    }

    @Override
    public void setUrl(String url) {
        this.serverFileName = url;
    }

    @Override
    public void setPath(String url) {
        this.fileName = url;

    }

    @Override
    public void setMimeType(String path) {
        this.displayName = path;

    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public String getDescription() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String string) {
        this.extra = string;

    }

    @Override
    public String getPath() {
        return url;
    }


    @Override
    public String getErrorMessage() {
        return extra;
    }

    @Override
    public String getMimeType() {
        return extension;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getUrl() {

        return fileName;
    }

    @Override
    public void setListener(TaskStatusListener listener) {
        this.listener = listener;

    }

}
