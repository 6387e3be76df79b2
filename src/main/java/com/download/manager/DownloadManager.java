/*
 * Keeps the list of download tasks, stores it through a DownloadDatabase, and starts each accepted
 * task as a DownloadRunnable on ThreadPool. The constructor loads the saved tasks, fills the MIME
 * table and prepares the save and temporary directories. addTask then validates a task, settles
 * file-name clashes, checks free space and duplicates, records the task and submits it. The task
 * list is shared with the runnables, which remove finished tasks and rewrite the records while
 * holding this manager's monitor. That is the same lock the synchronized methods use. Pause,
 * resume and removal work only by changing a task's status, which the running download polls.
 */
package com.download.manager;

import android.content.Context;
import android.os.StatFs;

import com.download.db.DownloadDatabase;
import com.download.manager.thread.ThreadPool;
import com.download.task.DownloadException;
import com.download.task.DownloadLogger;
import com.download.task.DownloadTask;
import com.download.task.TaskChangeListener;
import com.norlalin.boxwan.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 下载管理器。管理下载任务的添加、删除和查询。
 */
public class DownloadManager {
    /**
     * 主机地址
     */
    public static String host = "127.0.0.1";
    /**
     * 主机端口
     */
    public static int port = 80;
    /**
     * Static, like host and port, so every constructor call overwrites the values seen by all
     * instances.
     */
    public static boolean useProxy = false;

    /**
     * MIME与扩展名的对应表
     */
    public static Hashtable mimeTypes = new Hashtable();
    /**
     * Guards initMimeTypes so the table is filled once; it is set to true before the puts run.
     */
    private static boolean mimeLoaded = false;
    String logTag = "DownLoadManager";
    /**
     * 保存路径
     */
    String savePath = null;
    /**
     * 临时文件保存路径
     */
    String tempPath = ".TMP/";
    /**
     * 保存路径是否可用
     */
    boolean savePathAvailable = false;

    /**
     * 下载任务列表
     */
    ArrayList tasks;
    /**
     * 任务下载完成时的回调接口
     */
    TaskChangeListener callback;
    /**
     * Set only by getInstance; the public constructors never assign it.
     */
    private static DownloadManager instance;
    private DownloadManager() {

    }
    private DownloadDatabase store;

    /**
     * 创建下载管理器
     *
     * @param act      安卓应用的上下文
     * @param callback 任务完成回调，可为NULL
     * @param dlPath   下载目录
     * @param useProxy 赋给useProxy的值
     * @param host     主机地址
     * @param port     主机端口
     */
    public DownloadManager(Context act, TaskChangeListener callback, String dlPath, boolean useProxy, String host, int port) {
        this(act, callback, dlPath, useProxy, host, port, null);
    }

    /**
     * 创建下载管理器
     *
     * @param act      安卓应用的上下文
     * @param callback 任务完成回调，可为NULL
     * @param dlPath   下载目录
     * @param useProxy 赋给useProxy的值
     * @param host     主机地址
     * @param port     主机端口
     * @param storeId  传给下载记录数据库的标识，可为NULL
     */
    public DownloadManager(Context act, TaskChangeListener callback, String dlPath, boolean useProxy, String host, int port, String storeId) {
        this.savePath = dlPath;
        this.callback = callback;
        DownloadManager.useProxy = useProxy;
        DownloadManager.host = host;
        DownloadManager.port = port;
        // The storeId, which may be null, goes straight to the database. Saved tasks are read back
        // before anything else, so earlier downloads reappear in the list.
        store = new DownloadDatabase(act, storeId);
        tasks = store.queryAll();
        // A null result from queryAll still leaves an empty list, so later methods can iterate
        // without null checks.
        if (tasks == null) {
            tasks = new ArrayList();
        }
        initMimeTypes();
        // Runs last and sets savePath, savePathAvailable and tempPath; until then tempPath is the
        // relative ".TMP/".
        checkSavePath();
    }

    /**
     * Returns the first instance created here. On later calls every argument is ignored, including
     * a different save path or callback.
     */
    public static DownloadManager getInstance(Context act, TaskChangeListener callback, String dlPath, boolean useProxy, String host, int port) {
        if (instance == null) {
            instance = new DownloadManager(act, callback, dlPath, useProxy, host, port);
        }
        return instance;
    }

    /**
     * 根据MIME类型返回文件的扩展名，如果文件扩展名未知，返回空值。
     *
     * @param mimeType 文件的MIME类型
     * @return 文件扩展名
     */
    public static String getExtension(String mimeType) {
        // Fills the table on first use, so this static lookup works even before any manager has
        // been constructed.
        initMimeTypes();
        if (mimeType != null) {
            mimeType = mimeType.trim();
        }
        // Trimmed-empty or unknown types yield null; for example " image/png " is trimmed to
        // "image/png" and maps to "png".
        if (mimeType != null && mimeType.length() > 0) {
            if (mimeTypes.containsKey(mimeType)) {
                return (String) mimeTypes.get(mimeType);
            }

        }
        return null;
    }

    public static void initMimeTypes() {
        if (mimeLoaded == false) {
            mimeLoaded = true;
            mimeTypes.put("application/zip", "zip");
            mimeTypes.put("application/octet-stream", "3gp");
            mimeTypes.put("audio/mpeg", "mp3");
            mimeTypes.put("image/jpeg", "jpg");
            mimeTypes.put("image/jpg", "jpg");
            mimeTypes.put("image/bmp", "bmp");
            mimeTypes.put("image/gif", "gif");
            mimeTypes.put("image/pipeg", "jfif");
            mimeTypes.put("image/png", "png");
        }
    }

    /**
     * 移除下载任务
     *
     * @param task              要移除的任务
     * @param deleteDownloaded  是否删除已下载的临时文件
     * @param saveList          是否保存任务列表
     * @return 是否移除成功
     */
    private synchronized boolean removeTask(DownloadTask task, boolean deleteDownloaded, boolean saveList) {
        if (task != null && task.getUrl() != null) {
            // Setting status 5 first makes a running DownloadRunnable leave its read loop at the
            // next buffer and skip its rename-and-complete step.
            task.setStatus((byte) 5);//通知下载线程结束下载
            tasks.remove(task);
            if (deleteDownloaded
                    && task.getStatus() != (byte) 3) {
                // The temp file lives in tempPath under the task's temp name, which is the same
                // path DownloadRunnable writes to.
                FileUtils.deleteFile(tempPath + task.getTempName());

            }
            if (saveList) {
                saveTasks();
            }
            return true;
        }
        return false;
    }

    /**
     * 检查保存路径是否可用
     */
    final void checkSavePath() {
        if (savePath != null) {
            savePath = savePath.trim();
            if (savePath.length() > 0) {
                // A trailing slash is needed because file paths elsewhere are built by plain
                // concatenation. For example "/sdcard/dl" becomes "/sdcard/dl/", and the temp
                // directory becomes "/sdcard/dl/.TMP/".
                if (savePath.endsWith("/") == false) {
                    savePath += "/";
                }
                File saveDir = new File(savePath);
                // A missing directory counts as usable only if mkdirs succeeds; an existing one
                // counts only if it is writable.
                if (saveDir.exists() == false) {
                    savePathAvailable = saveDir.mkdirs();
                    DownloadLogger.warning("isSavePathAvailable mkdirs",savePathAvailable +"");
                    LogUtil.logWarning("isSavePathAvailable mkdirs",savePathAvailable +"");
                } else {
                    savePathAvailable = saveDir.canWrite();
                    DownloadLogger.warning("isSavePathAvailable canWrite",savePathAvailable +"");
                    LogUtil.logWarning("isSavePathAvailable canWrite",savePathAvailable +"");
                }
                // tempPath is rebuilt from the literal each time, so repeated calls do not keep
                // prefixing it. When the directory is unusable, tempPath keeps its earlier value.
                if (savePathAvailable) {
                    tempPath = ".TMP/";
                    tempPath = savePath + tempPath;
                    saveDir = new File(tempPath);
                    if (saveDir.exists() == false) {
                        saveDir.mkdirs();
                    }
                }
                DownloadLogger.info(logTag, ("tempSavePath=" + tempPath));
                LogUtil.logInfo(logTag, ("tempSavePath=" + tempPath));
                DownloadLogger.info(logTag, ("savePath=" + savePath + " isSavePathAvailable=" + savePathAvailable));
                LogUtil.logInfo(logTag, ("savePath=" + savePath + " isSavePathAvailable=" + savePathAvailable));
            }
        }
    }


    /**
     * 存储下载任务
     *
     * @param task 下载任务
     */

    final synchronized void saveTask(DownloadTask task) {
        // Updates only this task's record. DownloadRunnable calls this about every half second
        // while downloading, and any database error is dropped so a failed write does not stop the
        // transfer.
        try {
            store.updateRecord(task);

        } catch (Exception e) {
        }
    }

    /**
     * 添加任务到下载队列。只有有效的任务才可以被添加，并且不能重复添加相同的任务。
     * 如果无法添加，抛出异常进行说明。
     *
     * @param task 要下载的内容
     * @return true
     * @throws DownloadException 无法添加
     */
    public synchronized boolean addTask(DownloadTask task) throws DownloadException {
        // Checks run in a fixed order, each with its own DownloadException code. They are: missing
        // fields (6), no save directory (3), unusable directory (4), an existing file the task
        // declines to rename (5), no free space (8), and a URL already in the list (2).
        if (task != null && task.getFileName() != null
                && task.getFileName().length() > 0 && task.getUrl() != null
                && task.getUrl().length() > 0) {
            DownloadLogger.info(logTag, (" getUrl=" + task.getUrl() + "getFileName=" + task.getFileName()));
            if (savePath == null || (savePath = savePath.trim()).length() <= 0) {
                throw new DownloadException("未指定存储目录",
                        (byte) 3);
            }
            // Re-checked on every add, so a directory removed or made read-only since construction
            // is caught before the task is stored.
            checkSavePath();
            DownloadLogger.info(logTag, "down  isSavePathAvailable="
                    + savePathAvailable);
            // Set before the availability check, so the task carries the directory even when it is
            // rejected.
            task.setSaveDir(savePath);
            if (!savePathAvailable) {
                throw new DownloadException("指定的存储目录不可用",
                        (byte) 4,
                        savePath);
            }
            // prepareTask may rename the task's file, so the name in the exception, and the one
            // later downloaded, can differ from the name the caller passed in.
            if (!prepareTask(task)) {
                throw new DownloadException("您要下载的文件已存在",
                        (byte) 5, task
                        .getSaveDir() + task.getFileName());
            } else {
                // Rejects only when no space at all is reported; the file's size is not compared,
                // and a failed StatFs query also yields 0 here.
                if (getAvailableSpace(savePath) <= 0) {
                    throw new DownloadException("无法下载，存储空间不足",
                            (byte) 8);
                }
                // Duplicates are found by exact URL match against every task in the list.
                for (Iterator it = tasks.iterator(); it.hasNext(); ) {
                    DownloadTask t = (DownloadTask) it.next();
                    if (t != null && t.getUrl().equals(task.getUrl())) {
                        throw new DownloadException("该任务已存在下载列表中",
                                (byte) 2);
                    }
                }
                // The task is listed, set to status 0 and persisted before the runnable is
                // submitted to the pool.
                tasks.add(task);
                task.setStatus((byte) 0);
                saveTasks();

                Runnable run = new DownloadRunnable(this, task);
                ThreadPool.execute(run);
                return true;
            }

        } else {
            throw new DownloadException("您要下载的资源不存在",
                    (byte) 6, task != null ? task.getUrl() : null);
        }
    }

    /**
     * 移除下载任务
     *
     * @param task 要移除的任务
     * @param all  是否删除已下载的临时文件
     * @return 是否移除成功
     */
    public synchronized boolean removeTask(DownloadTask task, boolean all) {
        // Always rewrites the stored list after a successful removal.
        return removeTask(task, all, true);
    }

    /**
     * 查询可用空间大小
     *
     * @param fileP 文件路径
     * @return byte
     */
    public long getAvailableSpace(String fileP) {
        // Stays 0 when StatFs or its getters throw, for example for a path that does not exist.
        long available = 0;
        try {
            StatFs stat = new StatFs(fileP);
            long sectorSize = stat.getBlockSize();
            long sectorCount = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();

            DownloadLogger.info(logTag, "block大小:" + sectorSize + ",block数目:"
                    + sectorCount + ",总大小:" + sectorSize * sectorCount / 1024
                    + "KB");
            DownloadLogger.info(logTag, "可用的block数目：:" + availableBlocks + ",可用大小:"
                    + availableBlocks * sectorSize / 1024 + "KB");
            // Free bytes are available blocks times block size; for example, 1000 blocks of 4096
            // bytes give 4096000.
            available = availableBlocks * sectorSize;

        } catch (Exception e) {
        }
        return available;
    }

    /**
     * @return the tasks
     */
    public synchronized ArrayList getTasks() {
        // Returns the live list rather than a copy; runnables remove entries from it while
        // synchronized on this manager.
        return tasks;
    }

    /**
     * Returns false in two cases: the name is missing, in which case status 4 is set first, or the
     * target exists and the task does not agree to a new name.
     */
    public boolean prepareTask(DownloadTask task) {
        if (task != null && task.getFileName() != null) {
            DownloadLogger.info(logTag, ("to down file..."));
            String dlPath = savePath + task.getFileName();
            if (FileUtils.exists(dlPath) == true) {
                // The task decides through its listeners; when it agrees, the name is replaced by
                // FileUtils.getSavePath applied to the old name.
                if (task.shouldRenameExisting(task.getUrl(), task.getFileName())) {
                    task.setFileName(FileUtils.getSavePath(task.getFileName()));
                    DownloadLogger.info(logTag, ("dlFile name=" + task.getFileName()));
                } else {
                    DownloadLogger.info(logTag, ("file isExist.." + task.getFileName()));
                    return false;
                }
            }
            return true;
        } else {
            if (task != null) {
                task.setStatus((byte) 4);
            }
            return false;
        }
    }

    /**
     * @param url 任务的下载地址
     */
    public synchronized DownloadTask getTaskByUrl(String url) {
        // Linear scan returning the first task whose URL equals the argument exactly; returns null
        // for a null URL or no match.
        if (url != null) {
            for (Iterator it = tasks.iterator(); it.hasNext(); ) {
                DownloadTask t = (DownloadTask) it.next();
                if (t != null && t.getUrl() != null
                        && t.getUrl().equals(url)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * 重建记录表并保存现存的下载任务
     */
    public synchronized void saveTasks() {
        try {
            // The table is recreated and then every non-null task is inserted, so the store is
            // rewritten from the whole in-memory list; exceptions are swallowed.
            store.createTable(true);
            for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
                DownloadTask t = (DownloadTask) iter.next();
                if (t != null) {
                    store.insertRecord(t);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only tasks at status 0 or 1 can be paused. The running DownloadRunnable sees STATE_PAUSED
     * and stops reading, which leaves its temp file for a later resume.
     */
    public void pauseTask(DownloadTask task) {
        if (task != null
                && (task.getStatus() == (byte) 1 || task
                .getStatus() == (byte) 0)) {
            DownloadLogger.info(logTag, ("pause to download.."));
            task.setStatus(DownloadTask.STATE_PAUSED);
        }

    }

    /**
     * @param task 要继续下载的任务
     */
    public void resumeTask(DownloadTask task) {
        // Resumes paused tasks and those at status 4, which DownloadRunnable sets when its
        // attempts run out. A fresh runnable is submitted and continues from the temp file's
        // current length.
        if (task != null
                && (task.getStatus() == DownloadTask.STATE_PAUSED || task
                .getStatus() == (byte) 4)) {

            DownloadLogger.info(logTag, ("start to download.."));
            task.setStatus((byte) 0);
            Runnable r = new DownloadRunnable(this, task);
            ThreadPool.execute(r);
        }
    }
}
