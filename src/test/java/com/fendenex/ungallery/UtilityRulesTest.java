/*
 * Robolectric tests of utility classes: AudioPlayerView's handling of load and playback errors,
 * CustomDialogManager's close reporting and reuse of one content view, ECAnimation's collapse and
 * expand, and whether ImageDownloader sends the current user token with each image request. Most
 * tests open the home screen first so the views have an activity context.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.MyUser;
import com.fendenex.ungallery.utility.AudioPlayerView;
import com.fendenex.ungallery.utility.CustomDialogManager;
import com.fendenex.ungallery.utility.ECAnimation;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest extends GalleryTestBase {
    @Test
    public void audioThatCannotLoadOrPlayTellsTheListenerAndFreesThePlayButton() {
        HomeActivity home = openHome();
        AtomicInteger errors = new AtomicInteger();
        // Counts only loading errors; the other callbacks stay empty.
        AudioPlayerView.AudioPlayerListener listener = new AudioPlayerView.AudioPlayerListener() {
            @Override
            public void onFinishPlaying() {
            }

            @Override
            public void onLoadingError() {
                errors.incrementAndGet();
            }

            @Override
            public void onStartLoadingAudio() {
            }
        };
        // Makes the shadow player throw this IOException when the path is set as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Globals.HINT_PATH + 1), new IOException("unreadable"));
        AudioPlayerView unreadable = new AudioPlayerView(home, Globals.HINT_PATH + 1, listener);
        // The failure comes from setting the source, so the listener is told during the click
        // itself.
        unreadable.findViewById(R.id.btn_audio_play).performClick();
        assertEquals(1, errors.get());
        // The button must be enabled again so a retry is possible.
        assertTrue(unreadable.findViewById(R.id.btn_audio_play).isEnabled());

        // A 100000 ms preparation delay keeps the player preparing, so the error below arrives
        // before playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Globals.HINT_PATH + 2), new ShadowMediaPlayer.MediaInfo(2000, 100000));
        AtomicReference<MediaPlayer> created = new AtomicReference<>();
        // Captures the MediaPlayer the view creates, so the test can fire its error listener.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.set(player));
        AudioPlayerView failing = new AudioPlayerView(home, Globals.HINT_PATH + 2, listener);
        failing.findViewById(R.id.btn_audio_play).performClick();
        // Raises MEDIA_ERROR_UNKNOWN through the player's own error listener, the path a playback
        // failure takes.
        shadowOf(created.get()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(2, errors.get());
        assertTrue(failing.findViewById(R.id.btn_audio_play).isEnabled());
    }

    @Test
    public void dialogCloseIsReportedOnceAndAViewCanBeShownAgain() {
        HomeActivity home = openHome();
        CustomDialogManager dialog = new CustomDialogManager(home);
        AtomicInteger closes = new AtomicInteger();
        dialog.show("Title", "Message", new CustomDialogManager.CustomDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onCloseButtonClicked() {
                closes.incrementAndGet();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_close).performClick();
        // Runs pending main-looper tasks so any posted callback fires before counting; a second
        // report would show as 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.get());
        View content = new TextView(home);
        dialog.showWithView("Title", content);
        // Showing the same view again must leave the dialog showing, though the view already has a
        // parent from the first call.
        dialog.showWithView("Title", content);
        assertTrue(dialog.isShowing());
    }

    /**
     * Drives the view's animation by hand from time 0 to its full duration, so it ends without any
     * frames being run.
     */
    private static void finish(View view) {
        Animation animation = view.getAnimation();
        Transformation transformation = new Transformation();
        // The first call at time 0 sets the start time, which is unset until the first
        // transformation.
        animation.getTransformation(0, transformation);
        animation.getTransformation(animation.getDuration(), transformation);
    }

    @Test
    public void animationsMeasureAtTheParentsWidthAndFinishEachTime() {
        HomeActivity home = openHome();
        LinearLayout parent = new LinearLayout(home);
        parent.setOrientation(LinearLayout.VERTICAL);
        View footer = new View(home);
        parent.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
        ListView list = new ListView(home);
        parent.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        TextView text = new TextView(home);
        text.setText("A long description of the work that wraps over several lines in a narrow column.");
        text.setVisibility(View.GONE);
        parent.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Measures at 100 by 1000 pixels and lays out, so each child has a real size before
        // animating: footer 80 high, list 300, text gone.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 1000);

        ECAnimation animation = new ECAnimation();
        // Collapses the footer and gives the list its own animation, which must be set.
        animation.expandListView(footer, list, 100);
        assertNotNull(list.getAnimation());
        finish(footer);
        // At the end the footer is gone.
        assertEquals(View.GONE, footer.getVisibility());
        footer.setVisibility(View.VISIBLE);
        // Repeating on a footer made visible again must end the same way, so nothing left from the
        // first run blocks the second.
        animation.expandListView(footer, list, 100);
        finish(footer);
        assertEquals(View.GONE, footer.getVisibility());

        // The text is GONE, so expand must measure it, and at the parent's width of 100 rather
        // than an unbounded one.
        animation.expand(text);
        assertEquals(100, text.getMeasuredWidth());
    }

    @Test
    public void imagesAreRequestedWithTheCurrentToken() throws IOException {
        HomeActivity home = openHome();
        List<String> tokens = new CopyOnWriteArrayList<>();
        // Serves one real PNG for every path, so each download succeeds and its headers are
        // recorded.
        byte[] png = Files.readAllBytes(Paths.get("stubs/galleryserver/data/media/icon.png"));
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text null instead of failing.
            tokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            CustomTarget<Bitmap> ignore = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            ImageDownloader.download(home, base + "before.png", ignore);
            // The first request must arrive before the token changes.
            waitFor(() -> tokens.size() == 1);
            // The next download must send this new token, not a value kept from the first request.
            MyUser.getInstance().setsToken("fresh");
            ImageDownloader.download(home, base + "after.png", ignore);
            waitFor(() -> tokens.size() == 2);
            assertEquals("fresh", tokens.get(1));
        } finally {
            // Stops the server at once, with no wait for open exchanges.
            images.stop(0);
        }
    }
}
