/*
 * Robolectric tests of the push path. Before each test a local game server starts from a catalogue
 * and the app session is set up; after each test the server stops. Each test then drives the
 * PushMessageManager service, MessageActivity, a broadcast or ConfigDialog directly. Results are
 * read back from Robolectric shadows (notifications, the alarm, started activities) and from the
 * requests the server recorded. The shared appSettings last push time decides whether a run is
 * due, so tests set it to 0 to force a fetch and wait for it to turn non-zero before relying on a
 * finished run.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norlalin.boxwan.Host.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.customtools.FileCache;
import com.norlalin.boxwan.activity.MessageActivity;
import com.norlalin.boxwan.activity.ShowConfigActivity;
import com.norlalin.boxwan.model.game.GameManager;
import com.norlalin.boxwan.receiver.PushMessage;
import com.norlalin.boxwan.receiver.PushMessageManager;
import com.norlalin.boxwan.view.ConfigDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private GameServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so its request record starts empty.
        server = Host.start("src/test/resources/catalogue-client.xml");
        app = RuntimeEnvironment.getApplication();
        // Runs after the server is up; eachBoxNotificationOpensItsOwnMessage keeps the same order
        // when it swaps servers.
        GameClientApplication.initSession(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<Notification> notifications() {
        // Tests don't rely on the order of this list, which is why the callers swap or sort what
        // it returns.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void runService() {
        // One create-and-start pass with flags 0 and start id 1; each call builds a new service
        // instance.
        Robolectric.buildService(PushMessageManager.class).create().startCommand(0, 1);
    }

    private static Intent target(Notification notification) {
        // Reads the Intent that the notification's PendingIntent would send from its shadow,
        // without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theApplicationSetsThePushAlarm() {
        // Nothing in the test sets the alarm, so it must already be registered by the time setUp
        // ends.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // 86400000 / 2 - 60000 = 43,200,000 - 60,000 = 43,140,000 ms, which is one minute short of
        // twelve hours.
        assertEquals(86400000L / 2 - 60000, alarm.interval);
        assertEquals(PushMessageManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRunPastTheIntervalPostsANotificationPerMessage() throws Exception {
        // A last push time of 0 is further in the past than any interval, so the run is due.
        GameClientApplication.appSettings.setLastPushMessageTime(0);
        runService();
        // catalogue-client.xml is expected to give exactly two messages, one web page and one box;
        // idleUntil returns false if the limit passes first.
        assertTrue(Host.idleUntil(() -> notifications().size() == 2, 10000));
        Intent page = target(notifications().get(0));
        Intent box = target(notifications().get(1));
        // Posting order is not fixed. The page message opens an implicit VIEW intent with no
        // component, while the box message names MessageActivity, so a component on the first
        // intent means the two are the wrong way round.
        if (page.getComponent() != null) {
            Intent swap = page;
            page = box;
            box = swap;
        }
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The server turns a message url that starts with "/" into one on its own base URL, which
        // gives base plus "/more".
        assertEquals(Uri.parse(server.baseUrl() + "/more"), page.getData());
        assertEquals(MessageActivity.class.getName(), box.getComponent().getClassName());
        // The box intent carries the whole PushMessage as a Serializable extra under
        // TAG_intent_PushMessage.
        assertEquals("Try Racing", ((PushMessage) box.getSerializableExtra(PushMessage.TAG_intent_PushMessage)).title);
        // the reply handler stores the time after posting, on its own thread
        assertTrue(Host.idleUntil(() -> GameClientApplication.appSettings.getLastPushMessageTime() > 0, 5000));
    }

    @Test
    public void eachBoxNotificationOpensItsOwnMessage() throws Exception {
        // Stops the setUp server before starting one on catalogue-two-boxes.xml; the field then
        // points at the new server for @After.
        server.stop();
        server = Host.start("src/test/resources/catalogue-two-boxes.xml");
        GameClientApplication.initSession(null);
        GameClientApplication.appSettings.setLastPushMessageTime(0);
        runService();
        assertTrue(Host.idleUntil(() -> notifications().size() == 2, 10000));
        List<String> titles = new ArrayList<String>();
        for (Notification notification : notifications()) {
            titles.add(((PushMessage) target(notification).getSerializableExtra(PushMessage.TAG_intent_PushMessage)).title);
        }
        // Sorted because the two box notifications can post in either order.
        Collections.sort(titles);
        assertEquals(List.of("Try Cards", "Try Racing"), titles);
        assertTrue(Host.idleUntil(() -> GameClientApplication.appSettings.getLastPushMessageTime() > 0, 5000));
    }

    @Test
    public void seenMessagesAreSkippedAndTheIntervalHoldsTheNextRun() throws Exception {
        GameClientApplication.appSettings.setLastPushMessageTime(0);
        runService();
        assertTrue(Host.idleUntil(() -> notifications().size() == 2, 10000));
        // Waiting for the stored time means the next run sees a recent run instead of racing the
        // reply handler.
        assertTrue(Host.idleUntil(() -> GameClientApplication.appSettings.getLastPushMessageTime() > 0, 5000));

        runService();
        // The condition never holds, so this is a fixed 500 wait and its result is ignored.
        Host.idleUntil(() -> false, 500);
        // Only the first run's request is expected; the stored time keeps the second run inside
        // the interval.
        assertEquals(1, server.requests("/push").size());

        // Clearing the time again makes the third run fetch, which the second /push request shows.
        GameClientApplication.appSettings.setLastPushMessageTime(0);
        runService();
        assertTrue(Host.idleUntil(() -> server.requests("/push").size() == 2, 10000));
        Host.idleUntil(() -> false, 500);
        // The server returns the same two messages again, yet the count must stay 2, so messages
        // already shown post nothing new.
        assertEquals(2, notifications().size());
    }

    /**
     * A complete box message for the catalogue's racing package; its url and icon point at the
     * server's /apk and /icon paths.
     */
    private PushMessage boxMessage() {
        PushMessage message = new PushMessage();
        message.messageType = PushMessage.MESSAGE_TYPE_box;
        message.id = 2;
        message.title = "Try Racing";
        message.body = "A racing game";
        message.packageName = "com.example.racing";
        message.name = "Racing";
        message.version = "1.0";
        message.url = server.baseUrl() + "/apk/com.example.racing.apk";
        message.icon = server.baseUrl() + "/icon/com.example.racing.png";
        return message;
    }

    private MessageActivity open(PushMessage message) {
        // setup takes the activity through create, start and resume, so its dialog is already
        // showing when this returns.
        return Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra(PushMessage.TAG_intent_PushMessage, message)).setup().get();
    }

    @Test
    public void aBoxMessageQueuesItsDownloadAndRestartsTheHall() throws Throwable {
        MessageActivity activity = open(boxMessage());
        assertEquals("Try Racing", ((TextView) dialog().findViewById(R.id.dialog_blue_message)).getText().toString());
        assertEquals("A racing game", ((TextView) dialog().findViewById(R.id.dialog_blue_describe_text)).getText().toString());
        // The button reads Download rather than Update because com.example.racing is not installed
        // in this test.
        assertEquals("Download", ((TextView) dialog().findViewById(R.id.dialog_blue_btn_left)).getText().toString());
        // The click is expected to finish the activity, restart the hall through
        // GameClientActivity and queue the download.
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(GameClientActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The file is named after the URL's last segment, and the download finishes off the main
        // thread, hence the wait.
        assertTrue(Host.idleUntil(() -> new File(FileCache.getApkDir(), "com.example.racing.apk").exists(), 10000));
        // The download goes through the server's /download path with the APK URL as its URL
        // parameter, decoded here by param.
        assertEquals(boxMessage().url, GameServerStub.param(server.requests("/download").get(0).query, "URL"));
    }

    @Test
    public void anInstalledAppIsOfferedAsAnUpdateAndCancelCloses() throws Exception {
        // Installing the same package first is what turns the left button into Update.
        File apk = new File(FileCache.getApkDir(), "racing-installed.apk");
        Host.fetch(server.baseUrl() + "/apk/com.example.racing.apk", apk);
        Host.install(apk.getPath());
        MessageActivity activity = open(boxMessage());
        assertEquals("Update", ((TextView) dialog().findViewById(R.id.dialog_blue_btn_left)).getText().toString());
        // The right button cancels, closing the activity without a download.
        dialog().findViewById(R.id.dialog_blue_btn_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIncompleteMessageClosesAtOnce() {
        PushMessage message = boxMessage();
        // With the icon missing, the activity is expected to finish during setup.
        message.icon = null;
        assertTrue(open(message).isFinishing());
    }

    @Test
    public void aNetworkComingUpRegistersTheTimerAgainAndFetches() throws Exception {
        // Zeroing lastRegistTimer in the PushMessageManager preferences makes the timer look never
        // registered, so the connectivity broadcast is expected to register it again.
        app.getSharedPreferences("PushMessageManager", 0).edit().putLong("lastRegistTimer", 0).commit();
        GameClientApplication.appSettings.setLastPushMessageTime(0);
        long before = System.currentTimeMillis();
        Host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A stored time no older than the one taken before the broadcast shows that the
        // registration happened during the broadcast.
        assertTrue(app.getSharedPreferences("PushMessageManager", 0).getLong("lastRegistTimer", 0) >= before);
        // With the push time also at 0, the same broadcast is expected to start a fetch.
        assertTrue(Host.idleUntil(() -> !server.requests("/push").isEmpty(), 10000));
    }

    @Test
    public void aReplaceCancelsAPendingRemoval() throws Exception {
        File apk = new File(FileCache.getApkDir(), "com.example.racing.apk");
        Host.fetch(server.baseUrl() + "/apk/com.example.racing.apk", apk);
        // Installing through launchInstaller first is what makes the marker file appear once
        // Host.install completes.
        GameClientApplication.launchInstaller(null, 0, apk.getPath(), null);
        Host.install(apk.getPath());
        File marker = new File(GameManager.getInstalledDir(app), "com.example.racing");
        assertTrue(marker.exists());

        // A removal followed by a replace is the pair a package update delivers; the replace is
        // expected to cancel the removal.
        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing")));
        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.racing")));
        // Gives a delayed removal time to act; the marker must survive it.
        Thread.sleep(1500);
        assertTrue(marker.exists());

        // A removal with no replace after it is expected to delete the marker within the wait.
        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing")));
        assertTrue(Host.idleUntil(() -> !marker.exists(), 5000));
    }

    @Test
    public void theConfigScreenOpensFromTheTapSequence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigDialog dialog = new ConfigDialog(activity);
        dialog.setMessage("Message").setIcon(R.drawable.icon).show();
        View icon = dialog.findViewById(R.id.dialog_blue_image);
        View message = dialog.findViewById(R.id.dialog_blue_message);
        // Together with the loop and the last icon tap, the full sequence is message, icon, icon,
        // message, five icon taps, then one final icon tap.
        message.performClick();
        for (View tap : new View[] { icon, icon, message, icon, icon, icon, icon, icon }) {
            tap.performClick();
            // Nothing may start before the last tap, so no shorter prefix of the sequence opens
            // the screen.
            assertFalse(shadowOf(activity).peekNextStartedActivity() != null);
        }
        icon.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, whereas
        // peekNextStartedActivity above leaves it there.
        Intent config = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowConfigActivity.class.getName(), config.getComponent().getClassName());

        ShowConfigActivity screen = Robolectric.buildActivity(ShowConfigActivity.class, config).setup().get();
        // The screen's content is a ScrollView whose first child is the TextView holding the whole
        // report.
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        // The report must contain the web page URL the server sent and the device UUID.
        assertTrue(text.contains(server.baseUrl() + "/more"));
        assertTrue(text.contains(GameClientApplication.deviceInfo.UUID));
    }
}
