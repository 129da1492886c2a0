package com.fendenex.ungallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.Organization;

import galleryserver.GalleryServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server from stubs/ once per JVM on a free port and points the app's host
 * setting at it, before Globals is loaded.
 */
public abstract class GalleryTestBase {
    /** The stand-in server, which a test may stop and start again on its port. */
    protected static GalleryServer server;
    protected static int port;

    static {
        try {
            server = new GalleryServer(Paths.get("stubs/galleryserver/data"));
            port = server.start(0);
            System.setProperty("ungallery.protocol", "http");
            System.setProperty("ungallery.host", "127.0.0.1");
            System.setProperty("ungallery.port", String.valueOf(port));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the request threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * The start screen, once its own load has finished: the organization left by an earlier test is
     * cleared first, and the wait ends when the start button turns yellow (set after the parse).
     */
    protected static StartActivity startScreen() {
        Organization.getInstance().appConfiguration = null;
        return waitUntilLoaded(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    protected static StartActivity waitUntilLoaded(StartActivity start) {
        ImageButton button = start.findViewById(R.id.btn_start);
        ColorFilter loaded = new PorterDuffColorFilter(Color.argb(255, 247, 212, 0), PorterDuff.Mode.SRC_ATOP);
        waitFor(() -> loaded.equals(button.getColorFilter()));
        return start;
    }

    /** The home screen, opened by the start button once the start screen has loaded. */
    protected static ActivityController<HomeActivity> homeController() {
        StartActivity start = startScreen();
        start.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    protected static HomeActivity openHome() {
        return homeController().get();
    }

    /** Taps item N of a home menu list (the first lists a page's hints, the second the pages). */
    protected static void tapMenu(HomeActivity home, int menuId, int position) {
        AdapterView<?> menu = home.findViewById(menuId);
        menu.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment that a pager's adapter holds at that position, once it has its view. */
    protected static Fragment pagerItem(FragmentManager fragments, int pagerId, int position) {
        String tag = "android:switcher:" + pagerId + ":" + position;
        waitFor(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
        return fragments.findFragmentByTag(tag);
    }

    /** Whether the home screen shows the info spot with that title. */
    protected static boolean shows(HomeActivity home, String title) {
        TextView main = home.findViewById(R.id.tv_main_title);
        return main != null && title.contentEquals(main.getText());
    }
}
