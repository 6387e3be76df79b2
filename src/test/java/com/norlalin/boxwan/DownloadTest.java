/*
 * Robolectric tests of the download engine and of DownloadManageActivity, each run against a fresh
 * GameServerStub from Host.start. Tasks go through the application's shared download manager, and
 * a Recorder on each task keeps the statuses it reports. Helpers map a package name to its server
 * URL, its saved APK and its partial file, so a test can check the disk. In these tests, status 3
 * marks a finished task, 4 a failed one and 5 a removed one. Waits use Host.idleUntil, which
 * returns whether the condition held in time.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.norlalin.boxwan.Host.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.customtools.FileCache;
import com.download.manager.http.HttpConnector;
import com.download.manager.http.HttpRequest;
import com.download.manager.thread.ThreadPool;
import com.download.manager.util.Md5;
import com.download.manager.util.ZipUtil;
import com.download.task.DownloadException;
import com.download.task.DownloadTask;
import com.download.task.TaskStatusListener;
import com.norlalin.boxwan.activity.DownloadManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Records the statuses and the last progress a task reports. */
    static class Recorder implements TaskStatusListener {
        /**
         * Callbacks may arrive on threads other than the test's, so the list is synchronized and
         * the progress fields are volatile.
         */
        final List<Byte> statuses = Collections.synchronizedList(new ArrayList<Byte>());
        volatile long first;
        volatile long second;

        public void onStatusChanged(DownloadTask task, byte status) {
            statuses.add(status);
        }

        /**
         * Both forms record only the status; extra is ignored.
         */
        public void onStatusChanged(DownloadTask task, byte status, Object extra) {
            statuses.add(status);
        }

        public boolean onFileNameExists(DownloadTask task, String url, String fileName) {
            return false;
        }

        /**
         * Only the last call is kept; a finished download ends with both values equal to the file
         * size.
         */
        public void onProgress(DownloadTask task, long a, long b) {
            first = a;
            second = b;
        }
    }

    private GameServerStub server;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Throwable {
        server = Host.start("stubs/catalogue.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        GameClientApplication.initSession(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private com.download.task.DownloadManager downloads() {
        return GameClientApplication.downloadManager;
    }

    private com.download.manager.DownloadTask task(String packageName) {
        // For "com.example.racing", the URL is baseUrl + "/apk/com.example.racing.apk" and the
        // file name is "com.example.racing.apk".
        com.download.manager.DownloadTask task = new com.download.manager.DownloadTask(server.baseUrl() + "/apk/" + packageName + ".apk",
                null, packageName + ".apk", packageName, null);
        // The recorder is attached before the task is queued, so the first status is not missed.
        task.addListener(recorder);
        return task;
    }

    private byte[] served(String packageName) throws Exception {
        File file = File.createTempFile("served", ".apk");
        // The file is fetched straight from the server, giving the bytes that a download must
        // match.
        Host.fetch(server.baseUrl() + "/apk/" + packageName + ".apk", file);
        return Files.readAllBytes(file.toPath());
    }

    private File saved(String packageName) {
        return new File(FileCache.getApkDir(), packageName + ".apk");
    }

    private File partial(DownloadTask task) {
        // There is one partial file per URL, because the .TMP file is named by the MD5 of the
        // task's URL.
        return new File(FileCache.getApkDir(), ".TMP/" + Md5.hash(task.getUrl()));
    }

    /** A task paused at once: before it starts, or while its answer is on the way. */
    private com.download.manager.DownloadTask pausedTask(String packageName) throws Throwable {
        // The task URL points at /apk/, but download requests reach the server under /download, so
        // that is the path held back.
        server.delay("/download", 1000);
        com.download.manager.DownloadTask task = task(packageName);
        downloads().addTask(task);
        downloads().pauseTask(task);
        // 1200 ms outlasts the 1000 ms delay, so the held answer is back before later requests are
        // served at once.
        Thread.sleep(1200);
        server.delay("/download", 0);
        return task;
    }

    @Test
    public void aTaskDownloadsThroughTheFacadeAndIsHandedOn() throws Throwable {
        DownloadTask task = task("com.example.racing");
        assertTrue(downloads().addTask(task));
        assertTrue(Host.idleUntil(() -> task.getStatus() == 3, 10000));
        byte[] apk = served("com.example.racing");
        assertArrayEquals(apk, Files.readAllBytes(saved("com.example.racing").toPath()));
        // Both progress values equal the APK length, so the last report covered the complete file.
        assertEquals(apk.length, recorder.second);
        assertEquals(apk.length, recorder.first);
        assertTrue(recorder.statuses.containsAll(List.of((byte) 0, (byte) 1, (byte) 3)));
        // A finished task leaves the manager's list and its partial file is gone; the task is then
        // in the application's pendingTasks, read by reflection through Host.get.
        assertTrue(downloads().getAllTasks().isEmpty());
        assertFalse(partial(task).exists());
        assertTrue(((List<?>) Host.get(GameClientApplication.class, "pendingTasks")).contains(task));
    }

    @Test
    public void aLinkWithItsOwnQueryReachesTheServerWhole() throws Throwable {
        String link = server.baseUrl() + "/apk/com.example.racing.apk?from=hall&v=2";
        DownloadTask task = new com.download.manager.DownloadTask(link, null, "com.example.racing.apk", "com.example.racing", null);
        assertTrue(downloads().addTask(task));
        assertTrue(Host.idleUntil(() -> task.getStatus() == 3, 10000));
        // The URL parameter of the first /download request must be the whole link, including its
        // own query.
        assertEquals(link, GameServerStub.param(server.requests("/download").get(0).query, "URL"));
    }

    @Test
    public void aPartialFileIsResumedWithARange() throws Throwable {
        DownloadTask task = task("com.example.chess");
        byte[] apk = served("com.example.chess");
        partial(task).getParentFile().mkdirs();
        // The partial file holds 100 zero bytes. If the download resumes at offset 100, those
        // zeros stay at the start of the saved file and the rest matches the served bytes from 100
        // on; a fresh start would overwrite them.
        Files.write(partial(task).toPath(), new byte[100]);
        downloads().addTask(task);
        assertTrue(Host.idleUntil(() -> task.getStatus() == 3, 10000));
        byte[] got = Files.readAllBytes(saved("com.example.chess").toPath());
        assertEquals(apk.length, got.length);
        assertArrayEquals(new byte[100], java.util.Arrays.copyOf(got, 100));
        assertArrayEquals(java.util.Arrays.copyOfRange(apk, 100, apk.length), java.util.Arrays.copyOfRange(got, 100, got.length));
    }

    @Test
    public void aFailedDownloadReportsFailureAndADuplicateUrlIsRefused() throws Throwable {
        DownloadTask task = task("com.example.unknown");
        downloads().addTask(task);
        try {
            // The second task has the same URL, so addTask throws DownloadException while the
            // first is still queued.
            downloads().addTask(task("com.example.unknown"));
            fail("a second task for the same URL");
        } catch (DownloadException expected) {
        }
        // Status 4, a recorded 4 and no saved file together make up the failure outcome.
        assertTrue(Host.idleUntil(() -> task.getStatus() == 4, 20000));
        assertTrue(recorder.statuses.contains((byte) 4));
        assertFalse(saved("com.example.unknown").exists());
    }

    @Test
    public void pauseAndResume() throws Throwable {
        com.download.manager.DownloadTask task = pausedTask("com.example.racing");
        assertEquals(DownloadTask.STATE_PAUSED, task.getStatus());
        assertFalse(saved("com.example.racing").exists());
        // A paused task stays in the manager's list.
        assertEquals(1, downloads().getAllTasks().size());

        downloads().resumeTask(task);
        assertTrue(Host.idleUntil(() -> task.getStatus() == 3, 10000));
        assertTrue(saved("com.example.racing").exists());
    }

    @Test
    public void tasksAreKeptAndLoadedAgainAsPaused() throws Throwable {
        com.download.manager.DownloadTask task = pausedTask("com.example.racing");
        // Non-zero counts, 200 total and 50 done, make the saved record distinguishable from a
        // fresh task.
        task.setTotalBytes(200);
        task.setDownloadedBytes(50);
        // saveTasks runs on the instance that getInstance returns; then a new DownloadManager on
        // the same APK directory reads the tasks back.
        com.download.manager.DownloadManager.getInstance(null, null, null, false, null, 0).saveTasks();

        DownloadTask loaded = (DownloadTask) new com.download.manager.DownloadManager(GameClientApplication.instance, null,
                FileCache.getApkDir().getAbsolutePath(), false, null, 0).getTasks().get(0);
        assertEquals(task.getUrl(), loaded.getUrl());
        assertEquals("com.example.racing.apk", loaded.getFileName());
        assertEquals(DownloadTask.STATE_PAUSED, loaded.getStatus());
        assertEquals(200, loaded.getTotalBytes());
        assertEquals(50, loaded.getDownloadedBytes());
    }

    @Test
    public void removingATaskDeletesItsPartialFile() throws Throwable {
        com.download.manager.DownloadTask task = pausedTask("com.example.racing");
        Files.write(partial(task).toPath(), new byte[10]);
        assertTrue(downloads().removeTask(task, true));
        assertTrue(downloads().getAllTasks().isEmpty());
        assertFalse(partial(task).exists());
        assertEquals(5, task.getStatus());
    }

    // the download manager screen

    private ActivityController<DownloadManageActivity> manager;

    /**
     * Stores the controller in manager, which downloading() and finished() read, so those helpers
     * work only after this has run.
     */
    private DownloadManageActivity openManager() {
        manager = Robolectric.buildActivity(DownloadManageActivity.class).setup();
        // Idling lets the lists the activity fills after setup appear before a test reads them.
        Host.idle();
        return manager.get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private ViewGroup downloading() {
        return manager.get().findViewById(R.id.download_manager_detail_downloading);
    }

    private ViewGroup finished() {
        return manager.get().findViewById(R.id.download_manager_detail_finish);
    }

    @Test
    public void emptyListsShowTheirHints() {
        DownloadManageActivity activity = openManager();
        // An empty list holds only a hint TextView as its first child, and the header shows no
        // count.
        assertEquals("Nothing is downloading", ((TextView) downloading().getChildAt(0)).getText().toString());
        assertEquals("No downloaded games", ((TextView) finished().getChildAt(0)).getText().toString());
        assertEquals("Downloading", text(activity.getWindow().getDecorView(), R.id.download_manager_downloading));
    }

    @Test
    public void aDownloadingRowPausesAndResumesItsTask() throws Throwable {
        com.download.manager.DownloadTask task = pausedTask("com.example.racing");
        openManager();
        View row = downloading().getChildAt(0);
        // A downloading row is titled with the package name, whereas finished rows use the
        // catalogue name such as "Racing".
        assertEquals("com.example.racing", text(row, R.id.download_manager_item_title));
        // A paused task's first button offers Resume, and clicking it restarts the download.
        assertEquals("Resume", text(row, R.id.download_manager_item_btn_1));
        row.findViewById(R.id.download_manager_item_btn_1).performClick();
        assertTrue(Host.idleUntil(() -> task.getStatus() == 3, 10000));
        // When the download ends, the row moves from the downloading list to the finished one.
        assertTrue(Host.idleUntil(() -> downloading().getChildCount() == 0 && finished().getChildCount() == 1, 5000));
        assertEquals("Downloaded (1)", text(manager.get().getWindow().getDecorView(), R.id.download_manager_finish));
    }

    @Test
    public void deletingADownloadAsksThenRemovesIt() throws Throwable {
        com.download.manager.DownloadTask task = pausedTask("com.example.racing");
        openManager();
        downloading().getChildAt(0).findViewById(R.id.download_manager_item_btn_2).performClick();
        // The delete hint names the task by its package name and refers to its download.
        assertEquals("Delete 「com.example.racing」 and its download?", text(dialog().getWindow().getDecorView(), R.id.dialog_blue_message));
        // Removal is complete by the time performClick returns, since nothing is idled before the
        // checks.
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertTrue(downloads().getAllTasks().isEmpty());
        assertEquals(0, downloading().getChildCount());
        // After a change the header shows a count, even zero, unlike the header on an empty screen
        // at first.
        assertEquals("Downloading (0)", text(manager.get().getWindow().getDecorView(), R.id.download_manager_downloading));
        assertEquals(5, task.getStatus());
    }

    private View finishedRow(String title) {
        // Rows are matched by title text; the result is null when none matches.
        for (int i = 0; i < finished().getChildCount(); i++) {
            View row = finished().getChildAt(i);
            if (title.equals(text(row, R.id.download_manager_item_title))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theFinishedListMarksEachApk() throws Throwable {
        File demo = new File(FileCache.getApkDir(), "com.example.demogame-1.0.apk");
        Host.fetch(server.baseUrl() + "/apk/com.example.demogame-1.0.apk", demo);
        // launchInstaller followed by Host.install puts version 1.0 on the device;
        // delete-on-install is turned off before that install, so the 1.0 file stays and gets its
        // own row.
        GameClientApplication.launchInstaller(null, 0, demo.getPath(), null);
        GameClientApplication.appSettings.setDeleteFileOnInstallFinished(false);
        Host.install(demo.getPath());
        // Version 1.1 saved under the package name produces the "Update available" row.
        Host.fetch(server.baseUrl() + "/apk/com.example.demogame-1.1.apk", saved("com.example.demogame"));
        Host.fetch(server.baseUrl() + "/apk/com.example.racing.apk", saved("com.example.racing"));
        // Three bytes are not an APK, so this file is listed as "Damaged file" with its install
        // button hidden.
        Files.write(saved("broken").toPath(), new byte[] { 1, 2, 3 });
        // initSession runs again so the session sees the files written above.
        GameClientApplication.initSession(null);
        openManager();
        assertTrue(Host.idleUntil(() -> finishedRow("Racing") != null && finishedRow("Damaged file") != null, 5000));
        // The two demogame rows share a package, so they are found by file path through the row
        // tag rather than by title.
        assertEquals("Installed", text(finishedRowWithFile(demo), R.id.download_manager_item_describe));
        assertEquals("Update available", text(finishedRowWithFile(saved("com.example.demogame")), R.id.download_manager_item_describe));
        assertEquals("Can install", text(finishedRow("Racing"), R.id.download_manager_item_describe));
        assertEquals(View.GONE, finishedRow("Damaged file").findViewById(R.id.download_manager_item_btn_1).getVisibility());
    }

    private View finishedRowWithFile(File file) {
        for (int i = 0; i < finished().getChildCount(); i++) {
            View row = finished().getChildAt(i);
            // Rows without a tag, such as a hint, are passed over.
            if (row.getTag() != null && file.getAbsolutePath().equals(pathOf(row))) {
                return row;
            }
        }
        return null;
    }

    private static String pathOf(View row) {
        try {
            // Reflection reads a field named path from whatever class the tag has; a tag without
            // that field gives null.
            java.lang.reflect.Field path = row.getTag().getClass().getDeclaredField("path");
            path.setAccessible(true);
            return (String) path.get(row.getTag());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aFinishedApkInstallsAndIsCheckedAgainOnReturn() throws Throwable {
        Host.fetch(server.baseUrl() + "/apk/com.example.racing.apk", saved("com.example.racing"));
        openManager();
        assertTrue(Host.idleUntil(() -> finishedRow("Racing") != null, 5000));
        // Tapping the row starts the installer with the saved file's path as its data.
        finishedRow("Racing").performClick();
        Intent installer = shadowOf(GameClientApplication.instance).getNextStartedActivity();
        assertEquals(saved("com.example.racing").getAbsolutePath(), installer.getData().getPath());

        // Pausing and resuming around Host.install mirrors leaving for the installer and coming
        // back; on resume the list is checked again, so the installed APK's row goes and its file
        // is gone.
        manager.pause();
        Host.install(saved("com.example.racing").getPath());
        manager.resume();
        assertTrue(Host.idleUntil(() -> finishedRow("Racing") == null, 5000));
        assertFalse(saved("com.example.racing").exists());
    }

    @Test
    public void deletingAFinishedApkAsksThenRemovesTheFile() throws Throwable {
        Host.fetch(server.baseUrl() + "/apk/com.example.racing.apk", saved("com.example.racing"));
        openManager();
        assertTrue(Host.idleUntil(() -> finishedRow("Racing") != null, 5000));
        finishedRow("Racing").findViewById(R.id.download_manager_item_btn_2).performClick();
        // A finished row's hint uses the catalogue name and refers to the file.
        assertEquals("Delete 「Racing」 and its file?", text(dialog().getWindow().getDecorView(), R.id.dialog_blue_message));
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertFalse(saved("com.example.racing").exists());
        assertEquals(null, finishedRow("Racing"));
    }

    @Test
    public void theCheckBoxesAreSavedAndReadBack() {
        DownloadManageActivity activity = openManager();
        // The loading box controls the finish hint, and the finish box controls delete-on-install.
        activity.findViewById(R.id.download_manager_checkbox_loading).performClick();
        activity.findViewById(R.id.download_manager_checkbox_finish).performClick();
        assertFalse(GameClientApplication.appSettings.isHintOnDownloadFinish());
        // A new AppSettings is read here, so this shows the value was saved and not only held in
        // the shared instance.
        assertFalse(new com.norlalin.boxwan.model.AppSettings(activity).isDeleteFileOnInstallFinished());
        // A second click turns the hint back on.
        activity.findViewById(R.id.download_manager_checkbox_loading).performClick();
        assertTrue(new com.norlalin.boxwan.model.AppSettings(activity).isHintOnDownloadFinish());
    }

    @Test
    public void aRedirectIsFollowedToItsLocation() throws Exception {
        int closed;
        // Binding port 0 picks a free port, and closing it at once leaves a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        HttpServer redirect = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        redirect.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Location", "https://127.0.0.1:" + closed + "/moved.apk");
            // A 302 with length -1 sends no body, only the Location header.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        try {
            // the file moved to a port where nothing listens: the request fails once
            assertNull(HttpConnector.execute(new HttpRequest("http://127.0.0.1:" + redirect.getAddress().getPort() + "/game.apk")));
            // The first server was asked only once for /game.apk, so the failing redirect target
            // causes no second request to it.
            assertEquals(List.of("/game.apk"), asked);
        } finally {
            redirect.stop(0);
        }
    }

    @Test
    public void aTaskThatThrowsLeavesItsWorkerFree() throws Exception {
        // Three tasks throw first, and then a fourth must still run on the pool.
        for (int i = 0; i < 3; i++) {
            ThreadPool.execute(() -> {
                throw new IllegalStateException("failed task");
            });
        }
        // A one-element array lets the lambda set a flag that the test can read.
        boolean[] ran = new boolean[1];
        ThreadPool.execute(() -> ran[0] = true);
        // If the pool's workers had died with the exceptions, the fourth task would never run and
        // this wait would time out.
        assertTrue(Host.idleUntil(() -> ran[0], 10000));
    }

    @Test
    public void zipAnswersUnpackEveryEntryAndACutOneFails() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Two entries, "<games>" and "</games>", each hold their own name as data.
            for (String part : new String[] { "<games>", "</games>" }) {
                out.putNextEntry(new ZipEntry(part));
                out.write(part.getBytes());
            }
        }
        File file = File.createTempFile("answer", ".xml");
        // unzip writes every entry, in order, into one stream, giving "<games></games>".
        ZipUtil.unzip(new ByteArrayInputStream(zip.toByteArray()), new FileOutputStream(file));
        assertEquals("<games></games>", new String(Files.readAllBytes(file.toPath())));

        // The first entry alone needs 30 header bytes and its 7-byte name before its compressed
        // data, so cutting at 40 bytes ends the stream inside that data.
        byte[] cut = Arrays.copyOf(zip.toByteArray(), 40);
        assertThrows(IOException.class, () -> ZipUtil.unzip(new ByteArrayInputStream(cut), new ByteArrayOutputStream()));
    }
}
