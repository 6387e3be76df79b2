/*
 * Keeps a downloaded self-update of the client and reports when it can be installed.
 * applyClientUpgrade saves a newer server offer and queues its APK download into the client_update
 * folder under FileCache.getBaseDir(), dropping the file and task of any older saved offer.
 * getReadyUpgrade reloads the saved offer and returns it only once the APK on disk parses and is
 * signed like the running package; otherwise it resumes the download and returns null. Both
 * methods compare against GameClientApplication.deviceInfo.VERSION with isVersionNewer and name
 * the file after the package name plus ".apk", so the two must agree.
 */
package com.norlalin.boxwan;

import com.android.customtools.FileCache;
import com.download.task.DownloadException;
import com.download.task.DownloadTask;
import com.download.manager.DownloadManager;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.ClientUpgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ClientUpdateManager {
    /**
     * On success, apkPath and apkInfo are filled in from the file. Null also covers a download
     * that is still in progress, so callers can simply ask again later.
     */
    public static ClientUpgrade getReadyUpgrade(){
        ClientUpgrade ready = null;
        // Load info
        ClientUpgrade upgrade = ClientUpgrade.load();
        if ( upgrade != null ){
            // An offer that is no newer than the installed version is stale, so its saved info and
            // its file are dropped.
            if ( !isVersionNewer(GameClientApplication.deviceInfo.VERSION, upgrade.version) ){
                // Current version is equal to the upgrade version, or newer
                clearClientUpgrade();
            }else{
                // upgrade > current
                DownloadManager downTaskManager;
                File updateDir = new File( FileCache.getBaseDir(), "client_update" );
                String packageName = GameClientApplication.instance.getPackageName();
                File apkFile = new File( updateDir, new StringBuilder().append(packageName).append(".apk").toString() );
                if ( apkFile.exists() ){
                    // Try to refresh ApkInfo
                    ApkInfo info = ApkInfo.parse( GameClientApplication.instance, apkFile.getAbsolutePath() );
                    // A file that fails to parse or is signed differently is deleted. The code
                    // below then falls through to resuming or recreating the download.
                    if ( info != null && isSignedAsClient( apkFile.getAbsolutePath() ) ){
                        upgrade.apkPath = apkFile.getAbsolutePath();
                        upgrade.apkInfo = info;
                        ready = upgrade;
                        return ready;
                    }
                    apkFile.delete();
                }
                // Uses the same folder and manager name as applyClientUpgrade, so getTaskByUrl
                // finds the task added there. If no task exists, one is recreated for the saved
                // URL.
                downTaskManager = new DownloadManager(GameClientApplication.instance, null, updateDir.getAbsolutePath(), false, null, 0, "client_update");
                DownloadTask task = downTaskManager.getTaskByUrl(upgrade.url);
                if ( task == null ){
                    task = new com.download.manager.DownloadTask( upgrade.url, new StringBuilder().append(packageName).append(".apk").toString());
                }
                downTaskManager.resumeTask(task);
            }
        }else{
            ready = null;
            clearClientUpgrade();
        }
        return ready;
    }
    
    /**
     * Synchronized so two responses cannot interleave load, save and file deletion. A new upgrade
     * is taken only when none is saved or it is newer than the saved one.
     */
    static synchronized void applyClientUpgrade(ClientUpgrade upgrade) {
        DownloadManager downTaskManager;
        ClientUpgrade oldUpgrade = ClientUpgrade.load();
        if ( upgrade != null && (oldUpgrade == null || oldUpgrade.isOlderThan( upgrade )) ){
            // An offer that is not newer than the installed version is ignored: nothing is saved
            // or downloaded.
            if ( isVersionNewer(GameClientApplication.deviceInfo.VERSION, upgrade.version) ){
                upgrade.save(); // Save info
                File updateDir = new File( FileCache.getBaseDir(), "client_update" );
                downTaskManager = new DownloadManager(GameClientApplication.instance, null, updateDir.getAbsolutePath(), false, null, 0, "client_update");
                // Only when an older offer was saved are its file deleted and its task removed, so
                // the new download starts clean under the same file name.
                if ( oldUpgrade != null ){
                    String packageName = GameClientApplication.instance.getPackageName();
                    File apkFile = new File( updateDir, new StringBuilder().append(packageName).append(".apk").toString() );
                    if ( apkFile.exists() ){
                        apkFile.delete();
                    }
                    DownloadTask task = downTaskManager.getTaskByUrl(oldUpgrade.url);
                    if ( task != null ){
                        downTaskManager.removeTask(task, true);
                    }
                }
                com.download.manager.DownloadTask newTask = new com.download.manager.DownloadTask( upgrade.url, new StringBuilder().append(GameClientApplication.instance.getPackageName()).append(".apk").toString());
                // If addTask fails, the offer stays saved, and getReadyUpgrade later creates and
                // resumes a task for its URL.
                try {
                    downTaskManager.addTask(newTask);
                } catch (DownloadException e) {
                    LogUtil.logError("check ver", "addDownLoadFile error: " + e.getMessage());
                    LogUtil.logError("check ver", "addDownLoadFile error: " + e.getMessage());
                    LogUtil.logError("check ver", "addDownLoadFile error: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Compares dot-separated integer parts from the left and returns true only if newVersion is
     * greater. "1.2" to "1.10" is true since 10 > 2. "1.3" to "1.2.9" is false at the second part.
     * "1.2" to "1.2.0" is true because all shared parts match and the new string is longer, while
     * equal strings give false. A non-integer part, or a null newVersion, throws inside the try
     * and gives false.
     */
    public static final boolean isVersionNewer(String currentVersion, String newVersion)
    {
        // no current version: any given new version counts as newer
        if (currentVersion == null && newVersion != null){
            return true;
        }
        boolean newer = false;

        try
        {
        	String[] currentVerStr = currentVersion.split("\\."); 
            String[] newVerStr = newVersion.split("\\.");

            int compareRange = Math.min(currentVerStr.length, newVerStr.length);
            for (int i = 0; i < compareRange; i++)
            {
                int a = Integer.valueOf(currentVerStr[i]);
                int b = Integer.valueOf(newVerStr[i]);
                if (b > a)
                {
                    return true;
                }
                else if (b != a)
                {
                    return false;
                }
            }
            if (newVerStr.length > currentVerStr.length)
            {
                newer = true;
            }
        }
        catch (Exception e)
        {
            newer = false;
        }

        return newer;
    }
    
    /**
     * Returns true only when the archive declares this app's package name and its certificate set
     * equals the installed package's set; using HashSets makes certificate order irrelevant.
     * Missing info, no archive signatures or any exception gives false.
     */
    private static boolean isSignedAsClient(String apkPath){
        try{
            PackageManager pm = GameClientApplication.instance.getPackageManager();
            String packageName = GameClientApplication.instance.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo current = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if ( archive == null || current == null || archive.signatures == null || current.signatures == null
                    || archive.signatures.length == 0 || !packageName.equals(archive.packageName) ){
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(current.signatures)));
        }catch(Exception e){
            return false;
        }
    }
    
    /**
     * Clears the saved offer and deletes the APK; any download task is left in place.
     */
    private static void clearClientUpgrade(){
        ClientUpgrade.clearCache();
        LogUtil.logDebug( "check ver", "deleted client update info" );
        File updateDir = new File( FileCache.getBaseDir(), "client_update" );
        String packageName = GameClientApplication.instance.getPackageName();
        File apkFile = new File( updateDir, new StringBuilder().append(packageName).append(".apk").toString() );
        if ( apkFile.exists() ){
            apkFile.delete();
        }
        LogUtil.logDebug( "check ver", "deleted client update file" );
    }
}
