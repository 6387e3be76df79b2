/*
 * Robolectric tests of the hall's web page. setUp starts the local server from
 * stubs/catalogue.xml, builds GamesActivity and moves its pager to the page holding the WebView.
 * The tests then call the WebView's chrome client, web client and download listener as
 * ShadowWebView recorded them, or send the back key. They check the load bar, the error hint,
 * dialogs, the toast and started activities.
 */
package com.norlalin.boxwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norlalin.boxwan.Host.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norlalin.boxwan.activity.DownloadManageActivity;
import com.norlalin.boxwan.activity.GamesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stub.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private GameServerStub server;
    private GamesActivity hall;
    private View page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = Host.start("stubs/catalogue.xml");
        GameClientApplication.initSession(null);
        hall = Robolectric.buildActivity(GamesActivity.class).setup().get();
        ((ViewPager) hall.findViewById(R.id.game_hall_flipper)).setCurrentItem(2);
        Host.idle();
        page = hall.findViewById(R.id.game_hall_page_more_web);
        // The page view keeps its WebView as its tag.
        web = (WebView) page.getTag();
    }

    @After
    public void stop() {
        server.stop();
    }

    private ShadowWebView engine() {
        return shadowOf(web);
    }

    private void back() {
        // The back key goes straight to the activity's onKeyDown.
        hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theWebPageUrlLoadsWithItsLoadBar() throws Exception {
        // The page loads the weburl that the server sent.
        assertEquals(server.baseUrl() + "/more", engine().getLastLoadedUrl());

        View loading = hall.findViewById(R.id.game_hall_page_more_loading);
        // Progress below 100 keeps the load bar shown, and 100 hides it.
        engine().getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        engine().getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backWalksTheHistoryBeforeAskingToQuit() {
        // With history available, back walks it once and shows no dialog; without history, it asks
        // to quit.
        engine().setCanGoBack(true);
        back();
        assertEquals(1, engine().getGoBackInvocations());
        assertNull(dialog());

        engine().setCanGoBack(false);
        back();
        assertEquals("Quit the game hall?", ((TextView) dialog().findViewById(R.id.dialog_blue_message)).getText().toString());
    }

    @Test
    public void aLoadErrorShowsTheHintAndReloadLoadsTheHomePageAgain() {
        engine().setCanGoBack(false);
        engine().getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", server.baseUrl() + "/more");
        // The message's parent is the whole hint block, whose visibility is checked.
        View hint = (View) page.findViewById(R.id.game_hall_page_more_fail_hint_message).getParent();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("The network timed out", ((TextView) page.findViewById(R.id.game_hall_page_more_fail_hint_message)).getText().toString());

        // A second error replaces the message according to its code.
        engine().getWebViewClient().onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad", "nowhere");
        assertEquals("The page address is wrong", ((TextView) page.findViewById(R.id.game_hall_page_more_fail_hint_message)).getText().toString());

        // Loading another URL first lets the next assert prove that the retry button loaded the
        // home page again.
        web.loadUrl("about:blank");
        page.findViewById(R.id.game_hall_page_more_fail_hint_btn).performClick();
        assertEquals(server.baseUrl() + "/more", engine().getLastLoadedUrl());
        assertEquals(View.GONE, hint.getVisibility());
        // The WebView shows again only once progress comes in, not on the click.
        engine().getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aDownloadFromThePageIsQueuedAndExplainedOnce() throws Exception {
        String racing = server.baseUrl() + "/apk/com.example.racing.apk";
        // The file is named after the URL's last segment, and the download finishes off the main
        // thread, hence the wait.
        engine().getDownloadListener().onDownloadStart(racing, "agent", null, "application/vnd.android.package-archive", 1000);
        assertTrue(Host.idleUntil(() -> new File(com.android.customtools.FileCache.getApkDir(), "com.example.racing.apk").exists(), 10000));
        assertEquals("The file is downloading. Downloads are in the download manager.",
                ((TextView) dialog().findViewById(R.id.dialog_blue_message)).getText().toString());
        // The left button closes the dialog and opens the download manager.
        dialog().findViewById(R.id.dialog_blue_btn_left).performClick();
        assertNull(dialog());
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());

        // A second download shows no dialog, only a toast that is posted once the main looper
        // runs.
        engine().getDownloadListener().onDownloadStart(server.baseUrl() + "/apk/com.example.chess.apk", "agent", null, null, 1000);
        assertNull(dialog());
        Host.idle();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("Added to the downloads",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_blue_message)).getText().toString());
        // The first-show flag was already consumed by the first download.
        assertFalse(GameClientApplication.appSettings.consumeFirstShowWebDownload());
    }

    @Test
    public void theExplanationClosesOnIKnow() {
        // Robolectric starts each test with a fresh app, so this first download shows the
        // explanation again.
        engine().getDownloadListener().onDownloadStart(server.baseUrl() + "/apk/com.example.cards.apk", "agent", null, null, 1000);
        assertEquals("I know", ((TextView) dialog().findViewById(R.id.dialog_blue_btn_right)).getText().toString());
        dialog().findViewById(R.id.dialog_blue_btn_right).performClick();
        assertNull(dialog());
        assertNull(shadowOf(hall).getNextStartedActivity());
    }
}
