/*
 * Static helpers that prepare the Robolectric device and the app's process-wide state for each
 * test and that drive the main looper. start must run before any activity is opened: it grants
 * permissions, mounts storage, re-initialises FileCache, clears singletons, binds a foreground
 * activity and points every host setting at a freshly started GameServerStub. install, broadcast
 * and signAsClient act as the system package installer, broadcast delivery and APK signing. idle
 * runs work already queued on the main thread, and idleUntil polls while background threads
 * finish.
 */
package com.norlalin.boxwan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.norlalin.boxwan.model.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.function.BooleanSupplier;

import stub.GameServerStub;

/**
 * Does the device's part for tests and the start: permissions, a mounted SD card, the package
 * installer, the main looper; and clears the app's process-wide singletons between tests, which
 * a real process would start without.
 */
public final class Host {

    /**
     * A screen of the app in front. The app ends its process when a receiver or a push reply
     * finds no activity, which would end the test run.
     */
    private static Activity foreground;

    private Host() {
    }

    /** A fresh process state and the device's part; the stand-in starts from the catalogue. */
    public static GameServerStub start(String catalogue) throws Exception {
        // Order matters: storage is mounted before FileCache.init, FileCache is set up before
        // reset builds a download manager on its APK directory, and reset clears the singletons
        // before an activity is bound.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the application's onCreate ran before the SD card was mounted
        com.android.customtools.FileCache.init(app);
        // 2 GB free on the card
        ShadowStatFs.registerStats(com.android.customtools.FileCache.getBaseDir(), 1000000, 500000, 500000);
        reset();
        foreground = Robolectric.buildActivity(Activity.class).setup().get();
        GameClientApplication.instance.bindActivity(foreground);
        // The server starts only after the app state is reset; pointAt then sends every host
        // setting to its base URL.
        GameServerStub server = GameServerStub.start(new File(catalogue));
        pointAt(server.baseUrl());
        return server;
    }

    /** The app's host settings, as the configuration would set them, to the stand-in. */
    public static void pointAt(String base) {
        // Every configured host, download server and push-message host included, gets the same
        // base URL; the more-games page is the base plus /more.
        AppSettings settings = GameClientApplication.appSettings;
        settings.setRegistHost(base);
        settings.setCheckGamesUpdateHost(base);
        settings.setHotGamesHost(base);
        settings.setClientUpdateHost(base);
        settings.setUploadStartsHost(base);
        settings.setUploadAppListHost(base);
        settings.setPushMessageHost(base);
        settings.setDownloadServerHost(base);
        settings.setWebPageUrl(base + "/more");
    }

    /**
     * The package installer: installs the APK with its launcher activity, then broadcasts
     * PACKAGE_ADDED as the system does.
     */
    public static PackageInfo install(String apkPath) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The activities are read from the archive's manifest; sourceDir and publicSourceDir are
        // set to the file so the package info leads back to the APK.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apkPath;
        ActivityInfo[] activities = info.activities;
        // The activities are taken out before installPackage and only the first is added back,
        // with the APK's own label and a MAIN/LAUNCHER filter, so the package's launch intent
        // resolves to it. With no activities the package is installed without a launcher entry and
        // the broadcast still goes out.
        info.activities = null;
        shadowOf(pm).installPackage(info);
        if (activities != null && activities.length > 0) {
            ComponentName main = new ComponentName(info.packageName, activities[0].name);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(main);
            activity.nonLocalizedLabel = label(apkPath, info.applicationInfo.labelRes);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        return info;
    }

    /**
     * Delivers the intent to each receiver that the manifest declares for it, as the system
     * does. (Robolectric registers manifest receivers by action only, so an intent with data,
     * such as package:..., would reach none of them.)
     */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each receiver is built with its no-argument constructor and called with the application
        // as context; reflection or receiver exceptions propagate to the test. One idle pass
        // afterwards runs what the receivers posted.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        idle();
    }

    /**
     * Signs the APK with a key made here (the JDK's keytool and jarsigner) and lets the package
     * manager report that key for the APK and for this app, as a device that installed the app
     * signed with it would.
     */
    public static void signAsClient(File apk) throws Exception {
        // The keystore file is written next to the APK; a failing keytool or jarsigner run throws
        // through run with its output.
        File keystore = new File(apk.getParentFile(), "keystore");
        String bin = System.getProperty("java.home") + "/bin/";
        run(bin + "keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "password", "-keypass",
                "password", "-alias", "client", "-dname", "CN=client", "-keyalg", "RSA", "-validity", "365");
        run(bin + "jarsigner", "-keystore", keystore.getPath(), "-storepass", "password", apk.getPath(), "client");
        Signature[] signatures;
        try (JarFile jar = new JarFile(apk)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // A JarFile entry must be read to its end before getCertificates returns the signer's
            // certificates; the first certificate's encoded bytes become the Signature.
            jar.getInputStream(manifest).readAllBytes();
            signatures = new Signature[] { new Signature(manifest.getCertificates()[0].getEncoded()) };
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), 0);
        // The same signature is set on the archive info for this path and on this app's installed
        // package info, so a comparison between the two matches.
        archive.signatures = signatures;
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = signatures;
    }

    private static void run(String... command) throws Exception {
        // Error output is merged into standard output and read to the end before waitFor, so the
        // process cannot stall on a full pipe and the exception carries everything it printed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
    }

    /** Fetches the URL into the file, as a test's own download. */
    public static void fetch(String url, File to) throws Exception {
        // Parent directories are created first, and an existing file is replaced.
        to.getParentFile().mkdirs();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The launcher reads the label from the APK's own resources. */
    private static CharSequence label(String apkPath, int labelRes) throws Exception {
        // The no-argument constructor and addAssetPath are reached by reflection; Resources built
        // on these assets with this app's metrics and configuration resolve labelRes from the
        // APK's own table.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
        Resources own = RuntimeEnvironment.getApplication().getResources();
        return new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()).getText(labelRes);
    }

    /** The dialog on screen, if any. */
    public static Dialog dialog() {
        // A dismissed latest dialog counts as none; an older dialog still showing behind it is not
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round advances the looper clock 20 ms, then sleeps 20 ms of real time so background
        // threads can post their results. After the deadline one more idle pass and check are
        // made, so a result that arrived during the last sleep still counts.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the device's clock moves on as the time passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The paths the server has seen, for a readable failure. */
    public static String paths(GameServerStub server) {
        // Space-separated with a trailing space; an empty string when the server saw no request.
        StringBuilder sb = new StringBuilder();
        for (GameServerStub.Request r : server.requests()) {
            sb.append(r.path).append(' ');
        }
        return sb.toString();
    }

    /**
     * Private static fields are set through reflection. PushMessageManager gets this application's
     * preferences, and the pending task list is cleared in place.
     */
    private static void reset() throws Exception {
        set(com.download.manager.DownloadManager.class, "instance", null);
        set(com.norlalin.boxwan.model.game.GameManager.class, "instance", null);
        set(com.norlalin.boxwan.model.AssetLoader.class, "instance", null);
        set(com.norlalin.boxwan.receiver.PushMessageManager.class, "prefs",
                RuntimeEnvironment.getApplication().getSharedPreferences("PushMessageManager", 0));
        ((List<?>) get(GameClientApplication.class, "pendingTasks")).clear();
        GameClientApplication.gameSession = null;
        GameClientApplication.setTaskListener(null);
        // the facade was built in onCreate around the manager of an earlier test
        GameClientApplication.downloadManager = new com.download.task.DownloadManager(GameClientApplication.instance,
                GameClientApplication.instance, com.android.customtools.FileCache.getApkDir().getAbsolutePath(), false, null, 0);
    }

    static Object get(Class<?> owner, String name) throws Exception {
        // Reads a static field, whatever its access; a missing name throws NoSuchFieldException.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        // Writes a static field, whatever its access; the value must fit the field's type or set
        // throws.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
