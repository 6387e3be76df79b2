/*
 * Robolectric tests for the game hall screen and its download and install flows, run against a
 * GameServerStub that Host starts from a catalogue file before each test. Each test opens the
 * activity through open() and may call sync() to pull new data from the server. It then finds game
 * items by walking the view tree for visible views tagged with a GameToShow. Installs go through
 * installThroughTheHall, which fetches the APK from the server, hands it to the app's installer
 * and then registers it with Host.install. Dialogs, started intents and toasts are read back from
 * Robolectric shadows, and background work is awaited by polling with Host.idleUntil rather than
 * by a single idle pass.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norlalin.boxwan.Host.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.customtools.FileCache;
import com.android.customtools.Md5;
import com.android.customtools.download.DefaultListener;
import com.android.customtools.download.Requests;
import com.android.customtools.download.StringListener;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.activity.DownloadManageActivity;
import com.norlalin.boxwan.activity.GamesActivity;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.view.gamehall.GameHall_GamesPage_GameContainer;
import com.norlalin.boxwan.view.gamehall.GameHall_Item_Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class GameHallTest {

    /**
     * Set per test by Host.start; anOptionalUpdateCanWaitAndTheGameLaunches replaces it with a
     * server built from another catalogue, so stop() always stops the latest one.
     */
    private GameServerStub server;
    /**
     * Set by open(); myPage and hotPage read through it, so they throw a NullPointerException if
     * called before open().
     */
    private ActivityController<GamesActivity> hall;

    @Before
    public void setUp() throws Exception {
        // Host.start has to come first: it resets the app's static singletons and points every
        // host setting at the new server, which initSession and the activity then use.
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.initSession(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private GamesActivity open() {
        // The activity is run through setup and then given window focus, and the looper is drained
        // so the pages are built before a test inspects them.
        hall = Robolectric.buildActivity(GamesActivity.class).setup();
        hall.windowFocusChanged(true);
        Host.idle();
        return hall.get();
    }

    private void sync() throws Exception {
        DataSyncManager.startSync(GameClientApplication.instance, DataSyncManager.LEVEL_regist);
        // The result is asserted because a sync that never reached the server would make every
        // later name check meaningless; the next call's condition is never true, so it only keeps
        // the looper running about 300 ms longer and applies responses that arrive after the
        // /upgrade/ request.
        assertTrue(Host.idleUntil(() -> !server.requests("/upgrade/").isEmpty(), 10000));
        Host.idleUntil(() -> false, 300);
    }

    /** Installs a stand-in game through the hall's installer, as the bundled offer does. */
    private void installThroughTheHall(String name) throws Exception {
        // The APK goes into the app's APK directory under its own file name, the directory the
        // hall's installer path points into.
        File apk = new File(FileCache.getApkDir(), name);
        Host.fetch(server.baseUrl() + "/apk/" + name, apk);
        // The app's installer gets the path first; Host.install then does what the system does on
        // accepting it, ending with the PACKAGE_ADDED broadcast that refreshes My games.
        GameClientApplication.launchInstaller(null, 0, apk.getPath(), null);
        Host.install(apk.getPath());
    }

    private static void collect(View view, List<View> items) {
        // Depth-first in child order, so the list follows layout order. A visible view tagged with
        // a GameToShow is taken and its subtree is not searched; a tagged view that is not visible
        // is not taken, but its children are still searched.
        if (view.getTag() instanceof GameToShow && view.getVisibility() == View.VISIBLE) {
            items.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    private static List<String> names(View page) {
        // Reads each found item's name label, so the result shows what is on screen in layout
        // order; a page with no visible items gives an empty list.
        List<View> items = new ArrayList<View>();
        collect(page, items);
        List<String> names = new ArrayList<String>();
        for (View item : items) {
            names.add(((TextView) item.findViewById(R.id.game_hall_item_name)).getText().toString());
        }
        return names;
    }

    private static View item(View page, String name) {
        // Matches on the tag's name field, not the label text, and returns the first match in
        // layout order or null when none is visible, which makes a later performClick throw.
        List<View> items = new ArrayList<View>();
        collect(page, items);
        for (View item : items) {
            if (name.equals(((GameToShow) item.getTag()).name)) {
                return item;
            }
        }
        return null;
    }

    private View myPage() {
        return hall.get().findViewById(R.id.game_hall_page_my_container);
    }

    private View hotPage() {
        // The parent of the hot container is taken so the search also covers the views beside it
        // in that parent, such as the bottom games.
        return (View) hall.get().findViewById(R.id.game_hall_page_hot_container).getParent();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_blue_message)).getText().toString();
    }

    private Intent started() {
        // Read from the application's shadow, where intents started through the application
        // context land; each call removes the intent it returns.
        return shadowOf(GameClientApplication.instance).getNextStartedActivity();
    }

    @Test
    public void theHallShowsItsPagesAndTheHotGames() {
        GamesActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.game_hall_flipper);
        // Three pages with index 1 selected at start; the indicator's first child holds one dot
        // per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.game_hall_indicator)).getChildAt(0)).getChildCount());
        // Before any sync the hot page already lists these two games, in this order.
        assertEquals(List.of("Demo Game", "Puzzle"), names(hotPage()));
        assertNotNull(activity.findViewById(R.id.game_hall_page_more_web));
    }

    @Test
    public void newDataFromTheSyncRefreshesThePages() throws Exception {
        open();
        sync();
        // After the sync the hot list is replaced, not merged: Puzzle is gone and the order
        // follows the server's new data.
        assertEquals(List.of("Racing", "Demo Game", "Cards"), names(hotPage()));
    }

    @Test
    public void packageChangesRefreshMyGames() throws Exception {
        open();
        // My games starts empty and gains the game only through the install and its PACKAGE_ADDED
        // broadcast.
        assertEquals(List.of(), names(myPage()));
        installThroughTheHall("com.example.demogame-1.0.apk");
        assertEquals(List.of("Demo Game"), names(myPage()));

        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.demogame")));
        // The page may empty on a later looper pass, so the check polls for up to 5 s.
        assertTrue(Host.idleUntil(() -> names(myPage()).isEmpty(), 5000));
    }

    @Test
    public void myGamesStayAfterAVisitToMoreGames() throws Exception {
        GamesActivity activity = open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        ViewPager pager = activity.findViewById(R.id.game_hall_flipper);
        // Index 2 is the more-games page; going there and back to index 0 must not drop the
        // installed game from My games.
        pager.setCurrentItem(2);
        Host.idle();
        pager.setCurrentItem(0);
        Host.idle();
        assertEquals(List.of("Demo Game"), names(myPage()));
    }

    @Test
    public void backAsksBeforeQuitting() {
        GamesActivity activity = open();
        // Back is sent straight to onKeyDown; instead of finishing, the hall asks for
        // confirmation.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Quit the game hall?", message(dialog()));
        // The right button dismisses: the dialog closes and the activity keeps running.
        dialog().findViewById(R.id.dialog_blue_btn_right).performClick();
        assertNull(dialog());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The left button confirms: the activity finishes and the process-wide gameSession is
        // cleared.
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertTrue(activity.isFinishing());
        assertNull(GameClientApplication.gameSession);
    }

    @Test
    public void longPressOnAnInstalledGameOffersItsUninstall() throws Exception {
        GamesActivity activity = open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        // A long click on an installed item asks before deleting; the left button starts the
        // uninstall intent from the activity, addressed by a package: URI.
        item(myPage(), "Demo Game").performLongClick();
        assertEquals("Delete 「Demo Game」？", message(dialog()));
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.demogame", uninstall.getDataString());
    }

    @Test
    public void myGamesEditModeAndTheDownloadManagerButton() throws Exception {
        GamesActivity activity = open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        GameHall_GamesPage_GameContainer container = (GameHall_GamesPage_GameContainer) myPage();
        ViewPager pager = activity.findViewById(R.id.game_hall_flipper);
        pager.setCurrentItem(0);
        // The delete button turns on edit mode, in which a tap on an item starts its uninstall
        // instead of launching it.
        activity.findViewById(R.id.game_hall_page_my_delete).performClick();
        assertTrue(container.isEditMode());
        item(myPage(), "Demo Game").performClick();
        assertEquals(Intent.ACTION_DELETE, started().getAction());

        // Changing the page leaves edit mode.
        pager.setCurrentItem(1);
        assertFalse(container.isEditMode());

        // The detail button opens the download manager screen from the activity.
        activity.findViewById(R.id.game_hall_page_my_detail).performClick();
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnAnInstalledGameLaunchesItAndCountsTheStart() throws Exception {
        open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        item(myPage(), "Demo Game").performClick();
        // The launch intent goes through the application context, so started() sees it.
        assertEquals("com.example.demogame", started().getComponent().getPackageName());
        // The cache store records the start under the package name; for a first start the value is
        // the count, an underscore and the game name.
        assertEquals("1_Demo Game", GameClientApplication.cacheStore.getAll().get("com.example.demogame"));
    }

    @Test
    public void aForcedUpdateOffersUpdateOrCancel() throws Exception {
        open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        // After this sync the installed 1.0 must be updated before play; the right button reads
        // Cancel, and the left one queues the 1.1 APK, seen as a /download request whose URL
        // parameter ends with its path.
        sync();
        item(myPage(), "Demo Game").performClick();
        assertEquals("「Demo Game」 must be updated before you can play it", message(dialog()));
        assertEquals("Cancel", ((TextView) dialog().findViewById(R.id.dialog_blue_btn_right)).getText().toString());
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertTrue(Host.idleUntil(() -> server.requests("/download").stream()
                .anyMatch(r -> GameServerStub.param(r.query, "URL").endsWith("/apk/com.example.demogame-1.1.apk")), 5000));
    }

    @Test
    public void anOptionalUpdateCanWaitAndTheGameLaunches() throws Exception {
        // Restarted from stubs/catalogue.xml; the session is rebuilt because Host.start resets
        // gameSession. With this catalogue the update is optional.
        server.stop();
        server = Host.start("stubs/catalogue.xml");
        GameClientApplication.initSession(null);
        open();
        installThroughTheHall("com.example.demogame-1.0.apk");
        sync();
        item(myPage(), "Demo Game").performClick();
        assertEquals("「Demo Game」 has an update. Update now?", message(dialog()));
        // The right button postpones the update and the game launches at once.
        dialog().findViewById(R.id.dialog_blue_btn_right).performClick();
        assertEquals("com.example.demogame", started().getComponent().getPackageName());
    }

    @Test
    public void aGameNotInstalledIsDownloadedThenInstalled() throws Exception {
        open();
        sync();
        // Racing exists only after the sync, so without it item would return null.
        View racing = item(hotPage(), "Racing");
        racing.performClick();
        File apk = new File(FileCache.getApkDir(), "com.example.racing.apk");
        // The finish marker shows that the file is complete; the progress overlay is then
        // INVISIBLE, not GONE.
        assertTrue(Host.idleUntil(() -> racing.findViewById(R.id.game_hall_item_download_finish).getVisibility() == View.VISIBLE, 10000));
        assertTrue(apk.exists());
        assertEquals(View.INVISIBLE, racing.findViewById(R.id.game_hall_item_progress).getVisibility());

        // A second tap on a finished download opens the system installer on the saved file instead
        // of downloading again.
        racing.performClick();
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }

    @Test
    public void theProgressOverlayShowsEachState() throws Exception {
        open();
        GameHall_Item_Progress progress = item(hotPage(), "Demo Game").findViewById(R.id.game_hall_item_progress);
        // The task is built around the item's overlay, so each status change redraws that overlay
        // once the looper runs.
        com.download.manager.DownloadTask task = new com.download.manager.DownloadTask("http://x/a.apk", progress, "a.apk");
        TextView text = progress.findViewById(R.id.game_hall_item_progress_doing_text);
        // Status 0 shows the waiting text.
        task.setStatus((byte) 0);
        Host.idle();
        assertEquals("Waiting", text.getText().toString());
        // 50 of 200 bytes gives 25%.
        task.setTotalBytes(200);
        task.setDownloadedBytes(50);
        task.setStatus((byte) 1);
        Host.idle();
        assertEquals("25%", text.getText().toString());
        // The overlay then shows 75%, that is 300 of 400.
        task.setProgress(400, 300);
        Host.idle();
        assertEquals("75%", text.getText().toString());
        // The paused state shows the pause view; status 4 shows the fail view.
        task.setStatus(DownloadTask.STATE_PAUSED);
        Host.idle();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.game_hall_item_progress_pause).getVisibility());
        task.setStatus((byte) 4);
        Host.idle();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.game_hall_item_progress_fail).getVisibility());
    }

    @Test
    public void noCardAndLowSpaceAreAskedAbout() throws Exception {
        open();
        sync();
        // With no external storage a tap only shows the warning; the left button closes it and the
        // overlay stays GONE, so no download starts.
        FileCache.isExternal = false;
        View racing = item(hotPage(), "Racing");
        racing.performClick();
        assertEquals("No SD card: games cannot be downloaded", message(dialog()));
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertEquals(View.GONE, racing.findViewById(R.id.game_hall_item_progress).getVisibility());

        FileCache.isExternal = true;
        // Far fewer free blocks than the 500000 that Host.start registers, so the tap warns about
        // space; here the left button goes on and the download is requested.
        ShadowStatFs.registerStats(FileCache.getBaseDir(), 1000000, 1000, 1000);
        racing.performClick();
        assertTrue(message(dialog()).startsWith("Only "));
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertTrue(Host.idleUntil(() -> !server.requests("/download").isEmpty(), 5000));
    }

    @Test
    public void aFinishedDownloadPromptsItsInstallOrAToast() throws Exception {
        open();
        sync();
        item(hotPage(), "Racing").performClick();
        assertTrue(Host.idleUntil(() -> dialog() != null, 10000));
        assertEquals("「Racing」 is downloaded. Install it?", message(dialog()));
        // The right button declines the install.
        dialog().findViewById(R.id.dialog_blue_btn_right).performClick();

        // With the finish hint off a completed download shows a toast with the game's name instead
        // of the install dialog.
        GameClientApplication.appSettings.setHintOnDownloadFinish(false);
        item(hotPage(), "Cards").performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Cards is downloaded", ((TextView) toast.findViewById(R.id.toast_blue_message)).getText().toString());
    }

    @Test
    public void aFinishedFileThatIsNoPackageDoesNotHoldBackTheNextPrompt() throws Exception {
        open();
        sync();
        // A file that is not an APK is reported finished twice, first with the hint off and then
        // on; a later Racing download must still get its install prompt, so neither report may
        // leave the prompt held back.
        File broken = new File(FileCache.getApkDir(), "broken.apk");
        Files.write(broken.toPath(), "not a package".getBytes());
        com.download.manager.DownloadTask task = new com.download.manager.DownloadTask(server.baseUrl() + "/apk/broken.apk", "broken.apk");
        task.setSaveDir(FileCache.getApkDir().getAbsolutePath() + "/");
        GameClientApplication.appSettings.setHintOnDownloadFinish(false);
        GameClientApplication.instance.onTaskChanged(task);
        GameClientApplication.appSettings.setHintOnDownloadFinish(true);
        GameClientApplication.instance.onTaskChanged(task);
        item(hotPage(), "Racing").performClick();
        assertTrue(Host.idleUntil(() -> dialog() != null, 10000));
        assertEquals("「Racing」 is downloaded. Install it?", message(dialog()));
    }

    @Test
    public void iconsNotCachedLoadFromTheirUrl() throws Exception {
        open();
        sync();
        String url = server.baseUrl() + "/icon/com.example.racing.png";
        // After the sync the Racing icon is not yet cached, so the loader requests it from the
        // server and caches it under its URL; the check polls for up to 10 s.
        assertTrue(Host.idleUntil(() -> FileCache.getCachedFile(url) != null, 10000));
        assertFalse(server.requests("/icon/com.example.racing.png").isEmpty());
    }

    @Test
    public void iconCacheNamesHashEveryByteOfTheUrl() throws Exception {
        // The URL has non-ASCII characters, so the multi-byte UTF-8 encoding matters;
        // BigInteger(1, ...) keeps the digest positive and %032X zero-pads it to 32 uppercase hex
        // digits, which is what Md5.md5 must return.
        String url = server.baseUrl() + "/icon/赛车.png";
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, digest)), Md5.md5(url));
    }

    private static StringListener listener(Consumer<String> onResult) {
        // A local class adapts the lambda: DefaultListener supplies the other callbacks and only
        // the string result is forwarded.
        class Listener extends DefaultListener implements StringListener {
            public void onStringResult(String result) {
                onResult.accept(result);
            }
        }
        return new Listener();
    }

    @Test
    public void anIconCallbackThatThrowsOnFailureLeavesTheLoaderWorking() throws Exception {
        // The first request has an invalid URL and a callback that throws; the second, for a real
        // icon, must still deliver its result, so one failure must not stop the request machinery.
        Requests.postString("no url", null, listener(result -> {
            throw new IllegalStateException("no icon");
        }));
        // A one-element array lets the lambda store the result for the polling condition.
        String[] loaded = new String[1];
        Requests.postString(server.baseUrl() + "/icon/com.example.racing.png", null, listener(result -> loaded[0] = result));
        assertTrue(Host.idleUntil(() -> loaded[0] != null, 10000));
    }
}
