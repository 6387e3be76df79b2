/*
 * Keeps the game lists the launcher shows. It builds them by matching numbered entry files in
 * private hot, bottom and app-hot directories against the launcher activities the package manager
 * reports. A single instance from getInstance first queries the standard launcher and
 * custom-category activities (reloadSystemApps). It then turns each stored entry into a GameToShow
 * that is installed, has a found APK, or has none (reloadGames), and loads pending updates.
 * Install and remove events, imported XML and file-cache results trigger these reloads and notify
 * the weakly held listener. The lists and app maps are guarded by the GameManager.class lock and
 * the update map by its own monitor, and the getters hand out copies.
 */
package com.norlalin.boxwan.model.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.android.customtools.FileCache;
import com.android.customtools.ResultListener;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.model.AppConstants;
import com.norlalin.boxwan.model.AssetLoader;
import com.norlalin.boxwan.model.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GameManager implements ResultListener {
    public static final String TAG = GameManager.class.getSimpleName();
    /**
     * Created once by getInstance and kept for the process; while it is null the static callbacks
     * change no lists.
     */
    private static GameManager instance;
    /**
     * Held weakly so the manager doesn't keep a listener alive; getListener returns null once the
     * listener is collected.
     */
    private WeakReference listenerRef;
    /**
     * Weak reference to the callback that receives the path of the bundled APK extracted during
     * the first reload.
     */
    private WeakReference selectionCallbackRef;
    /**
     * Maps package name to ResolveInfo for every standard launcher activity; refilled by
     * reloadSystemApps.
     */
    private HashMap systemApps;
    /**
     * Same mapping for activities in the custom boxwan launcher category.
     */
    private HashMap boxwanApps;
    /**
     * One GameToShow for each install marker whose package still resolves, in
     * FileModifiedComparator order.
     */
    private List installedApps;
    private List hotGames;
    private List bottomGames;
    private List appHotGames;
    /**
     * Maps package name to GameToUpdate; guarded by its own monitor rather than the class lock.
     */
    private HashMap pendingUpdates;
    /**
     * Context from the first getInstance call; later calls don't replace it.
     */
    private Context context;

    private GameManager() {
        systemApps = new HashMap();
        boxwanApps = new HashMap();
        installedApps = new ArrayList();
        hotGames = new ArrayList();
        bottomGames = new ArrayList();
        appHotGames = new ArrayList();
        pendingUpdates = new HashMap();
    }

    /**
     * Order matters: seeding must finish before the reloads, and reloadSystemApps must run before
     * reloadGames because loadGames looks each entry up in the two app maps.
     */
    private GameManager(Context context, StringCallback selectionCallback) {
        this();
        this.context = context;
        if (selectionCallback != null) {
            selectionCallbackRef = new WeakReference(selectionCallback);
        }
        File hotDir = getHotDir(context);
        File bottomDir = getBottomDir(context);
        File appHotDir = getAppHotDir(context);
        String[] hotList = hotDir.list();
        String[] bottomList = bottomDir.list();
        String[] appHotList = appHotDir.list();
        // If any of the three entry directories is missing or empty, the bundled installgames.xml
        // is imported with at most 4 bottom entries and no reload, since the constructor reloads
        // right after.
        if (hotList == null || hotList.length < 1 || bottomList == null || bottomList.length < 1 || appHotList == null || appHotList.length < 1) {
            try {
                InputStream inputStream = AssetLoader.getInstance().openStream("installgames.xml");
                XmlPullParser parser = XmlUtils.createParser(inputStream);
                importGames(parser, false, 4);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        reloadSystemApps();
        reloadGames();
        loadUpdates();
        // Registering makes onResult rebuild the lists whenever the file cache reports a result.
        FileCache.registerListener(this);
    }

    /**
     * Not synchronized itself. The first call builds the instance; each later call swaps in a
     * non-null callback and re-runs all three reloads, so every call costs package-manager
     * queries.
     */
    public static GameManager getInstance(Context context, StringCallback selectionCallback) {
        if(instance == null) {
            instance = new GameManager(context, selectionCallback);
        } else {
            if (selectionCallback != null) {
                instance.selectionCallbackRef = new WeakReference(selectionCallback);
            }

            instance.reloadSystemApps();
            instance.reloadGames();
            instance.loadUpdates();
        }

        return instance;
    }

    /**
     * Returns null for a missing or empty directory, else the entries in numeric file-name order;
     * files AppEntry.read can't parse come back null and are deleted so they aren't read again.
     */
    private List loadGamesFrom(File dir) {
        List gameList = null;
        File[] games = dir.listFiles();
        if (games != null && games.length > 0) {
            Arrays.sort(games, new FileNumberComparator());
            gameList = new ArrayList();
            int i = 0;
            for (int tempAppEntriesLength = games.length; i < tempAppEntriesLength; ++i) {
                AppEntry entry = AppEntry.read(games[i]);
                if (entry == null) {
                    games[i].delete();
                } else {
                    gameList.add(entry);
                }
            }
        }

        return gameList;
    }

    /**
     * Writes a marker file named after the package into the installed directory, holding value. An
     * existing marker is never overwritten, so the first value written for a package stays; write
     * failures are only logged.
     */
    private static void createInstallMarker(Context context, String packageName, int value) {
        File installedDir = getInstalledDir(context);
        File installMark = new File(installedDir, packageName);
        if (!installMark.exists()) {
            try {
                PersistedInt persistedInt = new PersistedInt(installMark);
                persistedInt.value = value;
                persistedInt.save(installMark);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only when a cached packageName.apk existed and was deleted; false when it is absent or
     * deletion failed, which lets onGameInstalled try the pending path instead.
     */
    private static boolean deleteApk(String packageName) {
        String apkName = packageName + ".apk";
        File apkDir = FileCache.getApkDir();
        File apkFile = new File(apkDir, apkName);
        if (apkFile.exists()) {
            return apkFile.delete();
        }

        return false;
    }

    /**
     * Static synchronized, so it shares the GameManager.class lock with the reloads and imports.
     */
    public static synchronized void onGameInstalled(Context context, String packageName) {
        // Proceeds only when the application's current package name is the "unknow" literal or
        // equals packageName; any other install event is ignored.
        if("unknow" == GameClientApplication.currentPackageName || packageName != null && packageName.equals(GameClientApplication.currentPackageName)) {
            // When the setting asks for cleanup and the cached APK couldn't be removed, the path
            // the application recorded for this package is deleted instead.
            if(GameClientApplication.appSettings.isDeleteFileOnInstallFinished() && !deleteApk(packageName)) {
                String apkPath = GameClientApplication.takePendingPath(packageName);
                if(apkPath != null) {
                    FileCache.deletePath(apkPath);
                }
            }

            // Marker value 0 here; if loadGames already wrote a marker for this package, that one
            // is kept.
            createInstallMarker(context, packageName, 0);
            if(instance != null) {
                instance.reloadSystemApps();
                instance.reloadGames();
                GameListener listener = instance.getListener();
                if(listener != null) {
                    // Change type 1 follows an install.
                    listener.onGameChanged(1, packageName);
                }
            }

        }
    }

    /**
     * The marker is deleted even when no instance exists, so the package drops out of the
     * installed list at the next reload.
     */
    public static synchronized void onGameRemoved(Context context, String packageName) {
        File installedDir = getInstalledDir(context);
        File installFile = new File(installedDir, packageName);
        if (installFile.exists()) {
            installFile.delete();
        }

        if (instance != null) {
            // The package is removed from both maps directly, then reloadGames rebuilds every list
            // without it; listeners get change type 2.
            instance.systemApps.remove(packageName);
            instance.boxwanApps.remove(packageName);
            instance.reloadGames();
            GameListener listener = instance.getListener();
            if (listener != null) {
                listener.onGameChanged(2, packageName);
            }
        }
    }

    /**
     * Deletes the five data directories only; the in-memory lists keep their contents until the
     * next reload.
     */
    public static final void clearAllGameData(Context context) {
        LogUtil.logWarning(TAG, ".........clearAllGameDatas........");

        FileCache.deletePath(getInstalledDir(context).getAbsolutePath());
        FileCache.deletePath(getHotDir(context).getAbsolutePath());
        FileCache.deletePath(getBottomDir(context).getAbsolutePath());
        FileCache.deletePath(getAppHotDir(context).getAbsolutePath());
        FileCache.deletePath(getUpdateDir(context).getAbsolutePath());
    }

    public static final File getInstalledDir(Context context) {
        // Context.getDir creates the directory if needed; mode 0 keeps it private to the app.
        return context.getDir("game_installed", 0);
    }

    public static final File getHotDir(Context context) {
        return context.getDir("game_hot", 0);
    }

    public static final File getBottomDir(Context context) {
        return context.getDir("game_bottom", 0);
    }

    public static final File getAppHotDir(Context context) {
        return context.getDir("app_hot", 0);
    }

    public static final File getUpdateDir(Context context) {
        return context.getDir("update_games", 0);
    }

    /**
     * Appends one GameToShow per entry to gameToShows. A package with a standard launcher activity
     * wins over one found only in the boxwan category; both become launchable items with progress
     * 1, with marker value 1 or 0. Any other entry becomes a download item: state 2 when an APK
     * path is found, 1 when not.
     */
    private void loadGames(List games, List gameToShows) {
        if(games != null && gameToShows != null) {
            for (Object item : games) {
                AppEntry gameEntry = (AppEntry) item;
                ResolveInfo systemAppInfo = (ResolveInfo)systemApps.get(gameEntry.packageName);
                ResolveInfo boxwanAppInfo = (ResolveInfo)boxwanApps.get(gameEntry.packageName);

                if(systemAppInfo != null) {
                    gameToShows.add(createGameInfo(systemAppInfo, 1));
                    createInstallMarker(this.context, gameEntry.packageName, 1);
                } else if(boxwanAppInfo != null) {
                    gameToShows.add(createGameInfo(boxwanAppInfo, 1));
                    createInstallMarker(this.context, gameEntry.packageName, 0);
                } else {
                    GameToShow gameInfo = new GameToShow();
                    if(gameEntry.url.startsWith("assets://")) {
                        // Once the extracted flag is set, the copy is only looked up in the APK
                        // cache. Before that, obtainFile extracts it, which happens during the
                        // first reloadGames because reloadGames sets the flag at its end.
                        if(GameClientApplication.appSettings.isInnerApkExtracted()) {
                            gameInfo.filePath = FileCache.findCachedFile(context, gameEntry.url.substring("assets://".length()), FileCache.getApkDir());
                        } else {
                            gameInfo.filePath = FileCache.obtainFile(context, gameEntry.url.substring("assets://".length()), FileCache.getApkDir(), false);
                            if(gameInfo.filePath != null) {
                                // the bundled game named in inner.xml is reported to the callback
                                String innerPackage = this.readInnerXml();
                                // The match is against the trimmed content of inner.xml, which
                                // readInnerXml returns only while the extracted flag is still
                                // unset.
                                if(innerPackage != null && innerPackage.equals(gameEntry.packageName) && this.selectionCallbackRef != null) {
                                    StringCallback callback = (StringCallback)this.selectionCallbackRef.get();
                                    if(callback != null) {
                                        callback.onSelected(gameInfo.filePath);
                                    }
                                }
                            }
                        }
                    } else {
                        // Any other entry counts as downloaded only if the file cache has an APK
                        // path for its package name.
                        gameInfo.filePath = FileCache.getApkPath(gameEntry.packageName);
                    }

                    if(gameInfo.filePath != null) {
                        gameInfo.state = 2;
                    } else {
                        gameInfo.state = 1;
                    }

                    gameInfo.packageName = gameEntry.packageName;
                    gameInfo.name = gameEntry.name;
                    gameInfo.url = gameEntry.url;
                    gameInfo.iconUrl = gameEntry.icon;
                    if(gameEntry.icon != null && gameEntry.icon.startsWith("assets://")) {
                        gameInfo.icon = new BitmapDrawable(AssetLoader.getInstance().decodeBitmap(gameEntry.icon.substring("assets://".length())));
                    }

                    gameToShows.add(gameInfo);
                }
            }
        }
    }

    /**
     * Builds a launchable item: state is always 0 and the passed value is stored as progress;
     * returns null for a null ResolveInfo.
     */
    private GameToShow createGameInfo(ResolveInfo resolveInfo, int state) {
        GameToShow gameInfo = null;
        if (resolveInfo != null) {
            gameInfo = new GameToShow();
            gameInfo.state = 0;
            gameInfo.packageName = resolveInfo.activityInfo.packageName;

            // A failed version lookup leaves version unset and still returns the item.
            try {
                PackageManager packageManager = GameClientApplication.instance.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(gameInfo.packageName, 0);
                gameInfo.version = packageInfo.versionName;
            } catch(Exception ex) {

            }

            gameInfo.name = (String) resolveInfo.activityInfo.loadLabel(context.getPackageManager());
            gameInfo.icon = resolveInfo.activityInfo.loadIcon(context.getPackageManager());
            // Main launcher intent that targets the resolved activity component directly.
            gameInfo.intent = new Intent("android.intent.action.MAIN");
            gameInfo.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            gameInfo.intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            gameInfo.intent.setFlags(270532608);
            gameInfo.progress = state;
        }

        return gameInfo;
    }


    /**
     * Maps package name to ResolveInfo for activities in the boxwan launcher category; a package
     * with several such activities keeps the last one the query returns.
     */
    public static HashMap getBoxwanActivities() {
        Intent startApp = new Intent("android.intent.action.MAIN", null);
        startApp.addCategory("com.norlalin.boxwan.category.LAUNCHER");
        List resolveinfoList = GameClientApplication.instance.getPackageManager().queryIntentActivities(startApp, 0);
        HashMap map = new HashMap();

        ResolveInfo ri;
        // The put runs in the update clause, after next() has assigned ri for that pass.
        for(Iterator iterator = resolveinfoList.iterator(); iterator.hasNext(); map.put(ri.activityInfo.packageName, ri)) {
            ri = (ResolveInfo)iterator.next();
        }

        return map;
    }

    /**
     * Rebuilds both app maps from fresh package-manager queries while holding the class lock,
     * which the copying getters also take.
     */
    private void reloadSystemApps() {
        synchronized (GameManager.class) {
            systemApps.clear();
            boxwanApps.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN, (Uri) null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appQueryList = context.getPackageManager().queryIntentActivities(intent, 0);
            LogUtil.logDebug(TAG, "mSystemApps size() = " + appQueryList.size());
            for (ResolveInfo queryInfo : appQueryList) {
                systemApps.put(queryInfo.activityInfo.packageName, queryInfo);
            }
            intent = new Intent(Intent.ACTION_MAIN, (Uri) null);
            intent.addCategory("com.norlalin.boxwan.category.LAUNCHER");
            appQueryList = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : appQueryList) {
                boxwanApps.put(info.activityInfo.packageName, info);
            }
            // Each boxwan-category app gets an install marker with value 0 unless it already has
            // one, so it shows up in the installed list.
            for (ResolveInfo info : appQueryList) {
                GameManager.createInstallMarker(context, info.activityInfo.packageName, 0);
            }
        }
    }

    /**
     * Clears and refills all four lists under the class lock, so the app maps must already be
     * current. The app-hot list stays empty unless AppConstants.needToShowAppPage is set.
     */
    private void reloadGames() {
        synchronized (GameManager.class) {
            installedApps.clear();
            hotGames.clear();
            bottomGames.clear();
            appHotGames.clear();
            List originalList = loadHotGames();
            List list;
            if (originalList != null && originalList.size() > 0) {
                loadGames(originalList, hotGames);
            }
            originalList = loadBottomGames();
            if (originalList != null && originalList.size() > 0) {
                loadGames(originalList, bottomGames);
            }
            if (AppConstants.needToShowAppPage) {
                originalList = loadAppHotGames();
                if (originalList != null && originalList.size() > 0) {
                    loadGames(originalList, appHotGames);
                }
            }
            // Markers are the source of the installed list. Each file name is a package name,
            // looked up first among standard launcher apps and then among boxwan ones; markers for
            // packages that no longer resolve are skipped but not deleted.
            list = loadInstalledGames();
            if (list != null && list.size() > 0) {
                for (Object t : list) {
                    ResolveInfo info = (ResolveInfo) systemApps.get(((PersistedInt) t).label);
                    if (info == null) {
                        info = (ResolveInfo) boxwanApps.get(((PersistedInt) t).label);
                    }
                    if (info != null) {
                        // The marker's value becomes the item's progress.
                        installedApps.add(createGameInfo(info, ((PersistedInt) t).value));
                    }
                }
            }
            // Set after the first full pass, so bundled APKs are extracted and reported to the
            // selection callback only once.
            if (!GameClientApplication.appSettings.isInnerApkExtracted()) {
                GameClientApplication.appSettings.setInnerApkExtracted(true);
            }
        }
    }

    /**
     * Returns null for a missing or empty directory; each PersistedInt is labelled with its file
     * name, which is the package name passed to createInstallMarker.
     */
    private List loadInstalledGames() {
        File installedDir = getInstalledDir(context);
        File[] files = installedDir.listFiles();
        if (files == null || files.length <= 0)
            return null;
        Arrays.sort(files, new FileModifiedComparator());
        List list = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++) {
            PersistedInt persistedInt = new PersistedInt(files[i]);
            persistedInt.label = files[i].getName();
            list.add(persistedInt);
        }
        return list;
    }

    private List loadHotGames() {
        File hotDir = getHotDir(context);
        return loadGamesFrom(hotDir);
    }

    private List loadBottomGames() {
        File bottomDir = getBottomDir(context);
        return loadGamesFrom(bottomDir);
    }

    private List loadAppHotGames() {
        File appHotDir = getAppHotDir(context);
        return loadGamesFrom(appHotDir);
    }

    /**
     * Replaces the update map with the contents of the update directory, deleting files that
     * GameToUpdate.read can't parse.
     */
    private void loadUpdates() {
        synchronized(pendingUpdates) {
            pendingUpdates.clear();
            File updateDir = getUpdateDir(context);
            File[] files = updateDir.listFiles();
            if(files == null || files.length <= 0) {
                return;
            }

            for(int i = 0; i < files.length; ++i) {
                GameToUpdate gameToUpdate = GameToUpdate.read(files[i]);
                if(gameToUpdate == null) {
                    files[i].delete();
                } else {
                    pendingUpdates.put(gameToUpdate.packageName, gameToUpdate);
                }
            }

        }
    }

    /**
     * Parses the feed and writes each game entry to a numbered file. Type 1 entries fill the
     * bottom directory counting down from bottomCount, and type 0 entries fill the hot directory
     * from 1 up to 12. For example, bottomCount 4 with five type 1 entries gives files 4, 3, 2 and
     * 1, and the fifth is dropped. Neither directory is cleared, so numbers that aren't rewritten
     * keep their old entries. Entries of other types are never written.
     */
    public List importGames(XmlPullParser parser, boolean fromWeb, int bottomCount) {
        synchronized(GameManager.class) {
            GameList gameList = GameList.parse(parser);
            List gameEntries = gameList.games;
            int hotCount;
            AppEntry entry;
            if(gameEntries != null && gameEntries.size() > 0) {
                File hotDir = getHotDir(context);
                File bottomDir = getBottomDir(context);
                hotCount = 0;
                for(Iterator it = gameEntries.iterator(); it.hasNext();) {
                    entry = (AppEntry)it.next();
                    if(entry.type == 1 && bottomCount > 0) {
                        entry.write(new File(bottomDir, String.valueOf(bottomCount)));
                        bottomCount--;
                    } else {
                        if(entry.type == 0 && hotCount < 12) {
                            entry.write(new File(hotDir, String.valueOf(hotCount + 1)));
                            hotCount++;
                        }
                    }
                }
            }

            List appEntries = gameList.apps;
            if(appEntries != null && appEntries.size() > 0) {
                // Unlike the other two, the app-hot directory is wiped first and rewritten as 1 to
                // n in feed order, so it keeps no stale entries when the feed has apps.
                FileCache.deletePath(getAppHotDir(context).getAbsolutePath());
                File appHotDir = getAppHotDir(context);
                for(int index = 0; index < appEntries.size(); index++) {
                    ((AppEntry)appEntries.get(index)).write(new File(appHotDir, String.valueOf(index + 1)));
                }
            }

            // The constructor passes false and reloads on its own after seeding; web imports
            // rebuild the lists here. The returned game list is null when the feed had none.
            if(fromWeb) {
                reloadGames();
            }

            return gameEntries;
        }
    }

    public void setListener(GameListener listener) {
        listenerRef = new WeakReference(listener);
    }

    public GameListener getListener() {
        // Returns null before setListener is called or after the listener has been collected.
        return listenerRef != null ? (GameListener) instance.listenerRef.get() : null;
    }

    /**
     * Returns the trimmed text from one read of up to 1024 bytes of the inner.xml asset, or null
     * when the extracted flag is set or the read fails.
     */
    private String readInnerXml() {
        if(!GameClientApplication.appSettings.isInnerApkExtracted()) {
            InputStream is = null;

            try {
                String content;
                try {
                    is = context.getAssets().open("inner.xml");
                    byte[] tag = new byte[1024];
                    int len = is.read(tag);
                    content = (new String(tag, 0, len)).trim();
                    return content;
                } catch(Exception ex) {
                    ex.printStackTrace();
                    content = null;
                }

                return content;
            } finally {
                try {
                    is.close();
                } catch(Exception ex) {

                }
            }
        } else {
            return null;
        }
    }

    /**
     * FileCache calls this through the listener registered in the constructor. It ignores path,
     * rebuilds the lists on the shared instance and reports change type 2 with a null package
     * name.
     */
    @Override
    public void onResult(String path) {
        synchronized (GameManager.class){
            if (instance != null) {
                instance.reloadGames();
                GameListener listener = instance.getListener();
                if (listener != null) {
                    listener.onGameChanged(2, null);
                }
            }
        }
    }

    /**
     * Replaces the stored updates only when the parsed list is non-empty; a null or empty parse
     * leaves both the directory and the map as they were. Each update is written to a file named
     * by its package name.
     */
    public void updateGames(XmlPullParser parser) {
        synchronized(pendingUpdates) {
            List updates = GameToUpdate.parseList(parser);
            if(updates != null && updates.size() != 0) {
                FileCache.deletePath(getUpdateDir(context).getAbsolutePath());
                File parent = getUpdateDir(context);
                pendingUpdates.clear();
                Iterator iterator = updates.iterator();

                while(iterator.hasNext()) {
                    GameToUpdate game = (GameToUpdate)iterator.next();
                    File target = new File(parent, game.packageName);
                    // Skips any update whose package name resolves outside the update directory,
                    // such as one containing ../, so it is neither written nor added to the map.
                    if(!isInsideDir(parent, target)) {
                        continue;
                    }
                    game.write(target);
                    pendingUpdates.put(game.packageName, game);
                }
            }
        }
    }

    /**
     * Compares canonical paths. The trailing separator stops a sibling such as update_games2 from
     * matching update_games, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch(IOException ex) {
            return false;
        }
    }

    /**
     * Returns null when no update is pending for the package.
     */
    public GameToUpdate getUpdate(String packageName) {
        synchronized(pendingUpdates) {
            return (GameToUpdate)pendingUpdates.get(packageName);
        }
    }

    /**
     * Returns a new list so callers can iterate while a reload clears and refills the field; the
     * items themselves are shared.
     */
    public List getInstalledGames() {
        synchronized(GameManager.class) {
            ArrayList games = new ArrayList();
            games.addAll(installedApps);
            return games;
        }
    }

    /**
     * Copy of the launcher app map, taken under the same lock the reloads use.
     */
    public HashMap getSystemApps() {
        synchronized(GameManager.class) {
            HashMap map = new HashMap();
            map.putAll(systemApps);
            return map;
        }
    }

    public List getHotGames() {
        synchronized(GameManager.class) {
            ArrayList games = new ArrayList();
            games.addAll(hotGames);
            return games;
        }
    }

    public List getBottomGames() {
        synchronized(GameManager.class) {
            ArrayList games = new ArrayList();
            games.addAll(bottomGames);
            return games;
        }
    }

    public List getAppHotGames() {
        synchronized (GameManager.class) {
            ArrayList games = new ArrayList();
            games.addAll(appHotGames);
            return games;
        }
    }
}
