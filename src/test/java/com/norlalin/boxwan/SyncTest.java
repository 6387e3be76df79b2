/*
 * Robolectric tests of the sync chain that DataSyncManager.startSync runs from LEVEL_regist. The
 * chain covers registration, game updates, hot games, client upgrade, start counts and the app
 * list, and each step is checked through the events a Recorder collects and the requests the local
 * server recorded. The appSettings last data exchange time decides whether a chain runs, so tests
 * zero it to force a second full sync. The app list upload and the client upgrade download can
 * finish after "complete", so the sync helper and @After wait for them. The last test checks
 * Requests.postBytes on its own against a raw socket.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.customtools.FileCache;
import com.android.customtools.download.DefaultListener;
import com.android.customtools.download.Requests;
import com.norlalin.boxwan.model.AppSettings;
import com.norlalin.boxwan.model.ClientUpgrade;
import com.norlalin.boxwan.model.game.GameToShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** Records what the chain reports, as "level:state", "data" and "complete". */
    static class Recorder implements SyncListener {
        /**
         * Synchronized because the chain's callbacks may add events while the test thread reads
         * the list inside idleUntil.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onDataReady() {
            events.add("data");
        }

        /**
         * In these tests level 0 is registration, level 2 the game list and level 4 the start
         * counts; state 2 is read as done and state 3 as failed.
         */
        public void onLevelStateChanged(int level, int state) {
            events.add(level + ":" + state);
        }

        public void onSyncComplete() {
            events.add("complete");
        }
    }

    private GameServerStub server;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.initSession(null);
    }

    @After
    public void stop() throws Exception {
        // the client upgrade a sync queued is fetched before the server goes, so no retry of it
        // reaches the next test's server
        if (!server.requests("/upgrade/").isEmpty()) {
            // The limit only bounds the wait; a download that never finishes does not fail the
            // test here.
            Host.idleUntil(() -> upgradeApk().length() > 0, 10000);
        }
        server.stop();
    }

    private static File upgradeApk() {
        // Where the client upgrade APK is expected: client_update under FileCache's base dir,
        // named after the hall's own package.
        return new File(new File(FileCache.getBaseDir(), "client_update"), "com.norlalin.boxwan.apk");
    }

    private AppSettings settings() {
        return GameClientApplication.appSettings;
    }

    /** Runs the chain from registration to its end, the app list included. */
    private void sync() throws Exception {
        // Counted before the run so that the short wait at the end can tell a new /applist upload
        // from an earlier one.
        int before = server.requests("/applist").size();
        // Cleared so that a "complete" left from a previous sync can't satisfy the wait.
        recorder.events.clear();
        DataSyncManager.startSync(recorder, DataSyncManager.LEVEL_regist);
        // On a timeout, the failure message lists the paths the server saw.
        assertTrue(Host.paths(server), Host.idleUntil(() -> recorder.events.contains("complete"), 10000));
        // The result is ignored, because the upload may lag "complete" or not happen at all; 1000
        // only bounds the wait.
        Host.idleUntil(() -> server.requests("/applist").size() > before, 1000);
    }

    private static List<String> names(List<?> games) {
        List<String> names = new ArrayList<String>();
        for (Object game : games) {
            names.add(((GameToShow) game).name);
        }
        return names;
    }

    /**
     * A name with a "-1.0" suffix asks the server for that version instead of the catalogue's.
     */
    private File apk(String name) throws Exception {
        File file = new File(FileCache.getApkDir(), name);
        Host.fetch(server.baseUrl() + "/apk/" + name, file);
        return file;
    }

    @Test
    public void registerSavesInstallPathAndLaterSyncsSkipIt() throws Exception {
        sync();
        // Exactly one register request, carrying the device UUID in its query.
        assertEquals(1, server.requests("/register").size());
        assertTrue(server.requests("/register").get(0).query.contains("UUID=" + GameClientApplication.deviceInfo.UUID));
        assertEquals(GameClientApplication.deviceInfo.INSTALL_PATH, settings().getInstallPath());
        assertTrue(recorder.events.containsAll(List.of("0:1", "0:2")));

        // Zeroing the exchange time forces a second chain; registration must still report done
        // (0:2) without a new request, since the install path is saved.
        settings().setLastDataExchangeTime(0);
        sync();
        assertEquals(1, server.requests("/register").size());
        assertTrue(recorder.events.contains("0:2"));
    }

    @Test
    public void gameUpdatesPostGamesInstalledThroughTheHallAndStoreTheAnswer() throws Exception {
        File demo = apk("com.example.demogame-1.0.apk");
        // Only demogame goes through launchInstaller; cards is installed directly and must not be
        // posted.
        GameClientApplication.launchInstaller(null, 0, demo.getPath(), null);
        Host.install(demo.getPath());
        Host.install(apk("com.example.cards.apk").getPath());
        // Set up again so that the session sees the packages installed above.
        GameClientApplication.initSession(null);
        sync();
        // Only the package installed through the hall is posted, in the "&PACKAGE=a#b" form the
        // server splits.
        assertEquals("&PACKAGE=com.example.demogame", server.requests("/gameupgrade").get(0).body);
        // The answer is kept per package in the session, here version 1.1 and type 1.
        assertEquals("1.1", GameClientApplication.gameSession.getUpdate("com.example.demogame").version);
        assertEquals(1, GameClientApplication.gameSession.getUpdate("com.example.demogame").type);
    }

    @Test
    public void hotGamesFillTheListsAndReachTheListener() throws Exception {
        sync();
        // Hot games keep the server's order, and Cards goes to the bottom list instead.
        assertEquals(List.of("Racing", "Demo Game"), names(GameClientApplication.gameSession.getHotGames()));
        assertEquals(List.of("Cards"), names(GameClientApplication.gameSession.getBottomGames()));
        assertTrue(recorder.events.containsAll(List.of("2:1", "2:2", "data")));
    }

    @Test
    public void clientUpgradeIsSavedAndFetchedWithTheServersSettings() throws Exception {
        sync();
        // ClientUpgrade.load must return what the sync stored.
        ClientUpgrade saved = ClientUpgrade.load();
        assertNotNull(saved);
        assertEquals("1.1.0", saved.version);
        assertTrue(Host.idleUntil(() -> upgradeApk().length() > 0, 10000));
        // 600000 ms is ten minutes and 3600000 ms is one hour; both values come from the server's
        // reply, as does the web page URL.
        assertEquals(600000, settings().getDataExchangeInterval());
        assertEquals(3600000, settings().getPushMessageInterval());
        assertEquals(server.baseUrl() + "/more", settings().getWebPageUrl());
        // Read through a new AppSettings, so the host must be stored where a fresh instance finds
        // it.
        assertEquals(server.baseUrl(), new AppSettings(GameClientApplication.instance).getDownloadServerHost());
    }

    @Test
    public void startCountsAreUploadedAndClearedOn200() throws Exception {
        // Two increments of the same package and label become one entry with count 2, sent as
        // package_count_label.
        GameClientApplication.cacheStore.increment(0, "com.example.racing", "Racing");
        GameClientApplication.cacheStore.increment(0, "com.example.racing", "Racing");
        sync();
        assertEquals("&PACKAGE=com.example.racing_2_Racing", server.requests("/gamestat").get(0).body);
        // Emptied because the server answered 200.
        assertTrue(GameClientApplication.cacheStore.getAll().isEmpty());
        assertTrue(settings().getLastDataExchangeTime() > 0);
        assertTrue(recorder.events.contains("4:2"));
    }

    @Test
    public void appListGoesWithLabelsOnItsOwnInterval() throws Exception {
        sync();
        // Each app goes as package_label; the hall's own entry shows its label.
        assertTrue(server.requests("/applist").get(0).body.contains("com.norlalin.boxwan_Game Hall"));
        assertTrue(Host.idleUntil(() -> settings().getLastApplistUploadTime() > 0, 5000));

        // A second full chain calls /game again, but the app list, which runs on its own interval,
        // is not sent again.
        settings().setLastDataExchangeTime(0);
        sync();
        assertEquals(1, server.requests("/applist").size());
        assertEquals(2, server.requests("/game").size());
    }

    @Test
    public void withinTheExchangeIntervalOnlyTheAppListGoes() throws Exception {
        // An exchange time of now keeps the chain inside its interval.
        settings().setLastDataExchangeTime(System.currentTimeMillis());
        DataSyncManager.startSync(recorder, DataSyncManager.LEVEL_regist);
        // Checked straight after the call, so "complete" must be reported synchronously and be the
        // only event.
        assertEquals(List.of("complete"), recorder.events);
        assertTrue(Host.idleUntil(() -> !server.requests().isEmpty(), 5000));
        Host.idleUntil(() -> false, 300);
        // The expected string has one path followed by a space, so only the app list went out.
        assertEquals("/applist ", Host.paths(server));
    }

    @Test
    public void anAnswerOtherThan200ReportsAnErrorAndStopsTheChain() throws Exception {
        // Every /game request now gets 500 with no body.
        server.answer("/game", 500);
        DataSyncManager.startSync(recorder, DataSyncManager.LEVEL_regist);
        assertTrue(Host.idleUntil(() -> recorder.events.contains("2:3"), 20000));
        Host.idleUntil(() -> false, 300);
        // No client upgrade request is expected, because the chain stops at the failed level.
        assertTrue(server.requests("/upgrade/").isEmpty());
        assertFalse(recorder.events.contains("complete"));
    }

    @Test
    public void anAnswerCutShortIsReportedAsNone() throws Exception {
        // A raw socket server on a free loopback port with a backlog of 5, so the test controls
        // every response byte.
        try (ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    // Runs until closing the ServerSocket at the end of the try makes accept
                    // throw, which ends the thread through the empty catch.
                    while (true) {
                        try (Socket client = socket.accept()) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                            // Skips the request headers up to the blank line that ends them.
                            while (!in.readLine().isEmpty()) {
                            }
                            // A chunked response with one 5-byte chunk and no closing zero-length
                            // chunk; the socket then closes, so the body ends early.
                            client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
                        }
                    }
                } catch (Exception e) {
                }
            }).start();
            // The listener may run off the test thread, so results go into a synchronized list.
            List<byte[]> results = Collections.synchronizedList(new ArrayList<byte[]>());
            Requests.postBytes("http://127.0.0.1:" + socket.getLocalPort() + "/game", null, new DefaultListener() {
                public void onBytesResult(byte[] result) {
                    results.add(result);
                }
            });
            assertTrue(Host.idleUntil(() -> !results.isEmpty(), 10000));
            // A body cut short must arrive as null, not as the partial "hello".
            assertNull(results.get(0));
        }
    }
}
