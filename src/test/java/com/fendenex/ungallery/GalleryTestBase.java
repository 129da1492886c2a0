package com.fendenex.ungallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.Organization;

import galleryserver.GalleryServer;

import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server from stubs/ once per JVM on a free port and points the app's host
 * setting at it, before Globals is loaded.
 */
public abstract class GalleryTestBase {
    static {
        try {
            int port = new GalleryServer(Paths.get("stubs/galleryserver/data")).start(0);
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

    /** The home screen, opened once the start screen has loaded the organization. */
    protected static HomeActivity openHome() {
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> Organization.getInstance().appConfiguration != null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Whether the home screen shows the info spot with that title. */
    protected static boolean shows(HomeActivity home, String title) {
        TextView main = home.findViewById(R.id.tv_main_title);
        return main != null && title.contentEquals(main.getText());
    }
}
