/*
 * A single Robolectric test with native graphics that walks from launch to the game hall against a
 * GameServerStub started through Host. Each step waits with Host.idleUntil for the next dialog,
 * activity or server request, then show() records the screen and any open dialog. The order is
 * fixed: install the bundled game, reach GamesActivity, let the sync run, then page through the
 * hall.
 */
package com.norlalin.boxwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlalin.boxwan.activity.GamesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import stub.GameServerStub;

/**
 * The start: runs the app as a user does, against the stand-in game server. It launches the
 * launcher activity that the manifest names, does the device's part (SD card, permissions,
 * installer, window focus), and prints the visible text of each screen it reaches, saving a PNG
 * of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * This path is relative to the working directory the test runs in.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        GameServerStub server = Host.start("stubs/catalogue.xml");
        System.out.println("Stand-in game server at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent gives the activity the same action and category that a tap
        // on its icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<GameClientActivity> launcher = Robolectric.buildActivity(GameClientActivity.class, launch).setup();
        show("1-launcher", launcher.get());

        // startup joins the bundled APK and offers it for install
        Host.idleUntil(() -> Host.dialog() != null, 10000);
        show("2-bundled-game", launcher.get());
        // idleUntil's result is not checked here, so if no dialog appears within 10 s, the install
        // step is skipped.
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            dialog.findViewById(R.id.dialog_blue_btn_left).performClick();
            // The left button starts the installer for a result; the shadow records that intent
            // instead of opening anything.
            Intent installer = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;
            System.out.println("Installer opened for " + installer.getData());
            Host.install(installer.getData().getPath());
            // Handing back RESULT_OK lets the launcher carry on as it would after a finished
            // install.
            shadowOf(launcher.get()).receiveResult(installer, Activity.RESULT_OK, null);
        }

        // peek leaves the intent queued, so the loop below still receives it.
        Host.idleUntil(() -> nextActivity(launcher.get()) != null, 10000);
        Intent hall = shadowOf(launcher.get()).getNextStartedActivity();
        // Other started activities are skipped until one names GamesActivity.
        while (hall != null && !GamesActivity.class.getName().equals(hall.getComponent().getClassName())) {
            hall = shadowOf(launcher.get()).getNextStartedActivity();
        }
        ActivityController<GamesActivity> games = Robolectric.buildActivity(GamesActivity.class, hall).setup();
        // setup() gives no window focus, so focus is delivered here as a device would deliver it.
        games.windowFocusChanged(true);
        show("3-game-hall", games.get());

        // the sync starts three seconds after startup and ends with the app list
        Host.idleUntil(() -> !server.requests("/applist").isEmpty() || !server.requests("/gamestat").isEmpty(), 20000);
        // The condition is never true, so this call just idles for the full 1.5 s to let the rest
        // of the sync arrive.
        Host.idleUntil(() -> false, 1500);
        System.out.println("The app sent:");
        for (GameServerStub.Request request : server.requests()) {
            System.out.println("  " + request);
        }
        ViewPager pager = games.get().findViewById(R.id.game_hall_flipper);
        show("4-hot-games", games.get());
        // Passing false turns off smooth scrolling, so each page is in place before show() reads
        // it.
        pager.setCurrentItem(0, false);
        show("5-my-games", games.get());
        pager.setCurrentItem(2, false);
        show("6-more-games", games.get());
        server.stop();
    }

    private static Intent nextActivity(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    private void show(String name, Activity activity) throws Exception {
        // Idling first runs pending posts, so the screen is up to date.
        Host.idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
        printText(root);
        save(name, root);
        // A dialog has its own window, so its text and picture are captured separately from the
        // activity's.
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("  -- dialog --");
            printText(dialog.getWindow().getDecorView());
            save(name + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void printText(View view) {
        // Views that are hidden or wholly off screen are skipped, along with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }

    private void save(String name, View view) throws Exception {
        // A view not yet laid out has zero size, and createBitmap rejects that.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        screens.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(screens, name + ".png").toPath(), png.toByteArray());
    }
}
