/*
 * Robolectric tests of the startup activity GameClientActivity: importing bundled games, offering
 * the bundled APK, and handling a saved client upgrade. Each test starts the server through
 * Host.start, sets the extracted flag and any upgrade state, and then launches the activity with
 * the package's launch intent. Whether the hall opened is read with peekNextStartedActivity, which
 * leaves the intent queued so that polling can repeat the check.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norlalin.boxwan.Host.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.customtools.FileCache;
import com.norlalin.boxwan.activity.GamesActivity;
import com.norlalin.boxwan.model.ClientUpgrade;
import com.norlalin.boxwan.model.game.GameToShow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private GameServerStub server;

    @After
    public void stop() {
        // server stays null when Host.start throws, so it is checked before stopping.
        if (server != null) {
            server.stop();
        }
    }

    private ActivityController<GameClientActivity> launch() {
        // Built from the package's launch intent, as a launcher tap would start it; setup runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(GameClientActivity.class,
                GameClientApplication.instance.getPackageManager().getLaunchIntentForPackage("com.norlalin.boxwan")).setup();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean opened(Activity activity, Class<?> screen) {
        // Peeking leaves the intent queued, so idleUntil can test it again; an intent without a
        // component counts as not opened.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
    }

    private static List<String> names(List<?> games) {
        List<String> names = new ArrayList<String>();
        for (Object game : games) {
            names.add(((GameToShow) game).name);
        }
        return names;
    }

    @Test
    public void startupImportsBundledGamesAndOpensTheHall() throws Exception {
        // The application must be the app's own class, since Host.start and every test use its
        // static fields.
        assertEquals(GameClientApplication.class, RuntimeEnvironment.getApplication().getClass());
        server = Host.start("stubs/catalogue.xml");
        // Marking the inner APK as extracted keeps back the bundled-install offer that appears
        // when the flag is left unset.
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        GameClientActivity activity = launch().get();
        assertTrue(Host.idleUntil(() -> opened(activity, GamesActivity.class), 5000));
        assertEquals(List.of("Demo Game"), names(GameClientApplication.gameSession.getHotGames()));
        assertEquals(List.of("Puzzle"), names(GameClientApplication.gameSession.getBottomGames()));
        assertEquals(1, ((GameToShow) GameClientApplication.gameSession.getHotGames().get(0)).state);
        // Once it has started the hall, the launcher finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundledApkIsJoinedAndOfferedForInstall() throws Exception {
        server = Host.start("stubs/catalogue.xml");
        GameClientActivity activity = launch().get();
        // With the flag unset the offer appears; the session is still built, but the hall stays
        // closed until the offer is answered.
        assertTrue(Host.idleUntil(() -> dialog() != null, 5000));
        assertEquals("「Demo Game」 is ready to install", text(dialog(), R.id.dialog_blue_message));
        // the offer comes from inside the session setup, which goes on to its end
        assertTrue(Host.idleUntil(() -> GameClientApplication.gameSession != null, 5000));
        assertFalse(opened(activity, GamesActivity.class));

        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        // The installer is started for a result; its file must equal the bundled asset parts -1
        // and -2 joined in that order.
        ShadowActivity.IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(273, installer.requestCode);
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        for (String part : new String[] { "apks/com.example.demogame.apk-1", "apks/com.example.demogame.apk-2" }) {
            try (InputStream in = activity.getAssets().open(part)) {
                parts.write(in.readAllBytes());
            }
        }
        assertArrayEquals(parts.toByteArray(), Files.readAllBytes(new File(installer.intent.getData().getPath()).toPath()));

        // Cancelling the installer does not stop startup: the hall opens.
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        assertTrue(opened(activity, GamesActivity.class));
    }

    @Test
    public void aBundledApkWithAMissingPartIsNeverTakenAsJoined() throws Exception {
        server = Host.start("stubs/catalogue.xml");
        File dir = Files.createTempDirectory("apks").toFile();
        // The same name is asked for twice; both calls return null and no joined file is left, so
        // a failed join is not taken as done by the second call.
        for (int i = 0; i < 2; i++) {
            assertNull(FileCache.obtainFile(GameClientApplication.instance, "apks/com.example.demogame.apk(1-3)", dir, false));
        }
        assertFalse(new File(dir, "com.example.demogame.apk").exists());
    }

    private File upgradeApk() {
        // A downloaded client upgrade is kept in client_update under the FileCache base directory.
        return new File(new File(FileCache.getBaseDir(), "client_update"), "com.norlalin.boxwan.apk");
    }

    private ClientUpgrade saveUpgrade(String version, int type) {
        // The saved URL points at the server's /apk path for this version; in these tests type 1
        // is treated as forced and type 0 as optional.
        ClientUpgrade upgrade = new ClientUpgrade();
        upgrade.version = version;
        upgrade.type = type;
        upgrade.url = server.baseUrl() + "/apk/com.norlalin.boxwan-" + version + ".apk";
        upgrade.save();
        return upgrade;
    }

    /** A saved upgrade whose APK is downloaded and signed like the client. */
    private void placeSignedUpgrade(int type) throws Exception {
        saveUpgrade("1.1.0", type);
        // The APK is placed where the client looks and signed with a key that the package manager
        // also reports for the client itself.
        Host.fetch(server.baseUrl() + "/apk/com.norlalin.boxwan-1.1.0.apk", upgradeApk());
        Host.signAsClient(upgradeApk());
    }

    @Test
    public void upgradeNotNewerIsDroppedAndStartupGoesOn() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        // 1.0.0 is not newer, so at launch the saved upgrade is deleted and startup shows no
        // dialog.
        saveUpgrade("1.0.0", 1);
        GameClientActivity activity = launch().get();
        assertNull(ClientUpgrade.load());
        assertTrue(Host.idleUntil(() -> opened(activity, GamesActivity.class), 5000));
        assertNull(dialog());
    }

    @Test
    public void upgradeNotDownloadedIsFetchedWhileStartupGoesOn() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        saveUpgrade("1.1.0", 1);
        GameClientActivity activity = launch().get();
        // 1.1.0 with no file: no dialog, the hall opens, and the APK is requested from the
        // download server with its address in the URL parameter.
        assertNull(dialog());
        assertTrue(Host.idleUntil(() -> opened(activity, GamesActivity.class), 5000));
        assertTrue(Host.idleUntil(() -> upgradeApk().length() > 0, 10000));
        assertEquals(server.baseUrl() + "/apk/com.norlalin.boxwan-1.1.0.apk", GameServerStub.param(server.requests("/download").get(0).query, "URL"));
    }

    @Test
    public void forcedUpgradeOffersUpdateOrExit() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        placeSignedUpgrade(1);
        GameClientActivity activity = launch().get();
        Dialog dialog = dialog();
        assertEquals(activity.getString(R.string.launch_force_client_update), text(dialog, R.id.dialog_blue_message));
        assertEquals("Update", text(dialog, R.id.dialog_blue_btn_left));
        assertEquals("Exit", text(dialog, R.id.dialog_blue_btn_right));

        // Update starts ACTION_VIEW on the upgrade file and finishes the launcher.
        dialog.findViewById(R.id.dialog_blue_btn_left).performClick();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(upgradeApk().getAbsolutePath(), installer.getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionalUpgradeLaterGoesOnWithStartup() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        placeSignedUpgrade(0);
        GameClientActivity activity = launch().get();
        Dialog dialog = dialog();
        // The optional upgrade holds startup until the right button is pressed; the hall then
        // opens.
        assertEquals(activity.getString(R.string.launch_hint_client_update), text(dialog, R.id.dialog_blue_message));
        assertFalse(opened(activity, GamesActivity.class));

        dialog.findViewById(R.id.dialog_blue_btn_right).performClick();
        assertTrue(Host.idleUntil(() -> opened(activity, GamesActivity.class), 5000));
    }

    @Test
    public void unsignedUpgradeIsDeletedAndFetchedAgain() throws Exception {
        server = Host.start("src/test/resources/catalogue-client.xml");
        GameClientApplication.appSettings.setInnerApkExtracted(true);
        saveUpgrade("1.1.0", 1);
        // The file is fetched but not signed: no dialog is shown, a fresh /download request goes
        // out and startup goes on.
        Host.fetch(server.baseUrl() + "/apk/com.norlalin.boxwan-1.1.0.apk", upgradeApk());
        GameClientActivity activity = launch().get();
        assertNull(dialog());
        assertTrue(Host.idleUntil(() -> !server.requests("/download").isEmpty(), 5000));
        assertTrue(Host.idleUntil(() -> opened(activity, GamesActivity.class), 5000));
    }
}
