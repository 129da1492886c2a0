/*
 * Robolectric tests of the start screen's loading rules: the credit dialog, the message for an
 * unavailable device language, the messages shown when the server is down or sends no
 * organization, and whether start stays usable to retry. They also check ServerRequest's status
 * after a network failure and LanguageManager's lookups. Tests that stop the shared server restart
 * it on the same port in finally, since later tests use it.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.HSStatus;
import com.fendenex.ungallery.model.LanguageManager;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.ServerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import galleryserver.GalleryServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends GalleryTestBase {
    @Test
    public void creditDialogShowsLoadedCredit() {
        // The info button opens a dialog whose web view holds the loaded credit HTML.
        startScreen().findViewById(R.id.iv_infospot).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Guide by the City Gallery team"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void unavailableLanguageShowsServerMessageAndStillLoads() {
        TextView message = startScreen().findViewById(R.id.tv_unavailable_lang);
        assertTrue(message.getText().toString().contains("not available"));
    }

    /** A new start screen, once its load has ended in a message. */
    private static StartActivity startShowingAMessage() {
        // setup takes the activity through create, start and resume, which begins the load.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The message sits in llFragmentContainer, so the wait also requires that view before the
        // dialog is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.llFragmentContainer) != null);
        return start;
    }

    private static String shownMessage() {
        LinearLayout message = ShadowDialog.getLatestDialog().findViewById(R.id.llFragmentContainer);
        // The message text is the container's first child.
        return ((TextView) message.getChildAt(0)).getText().toString();
    }

    @Test
    public void failedLoadShowsTheRequestsMessageAndStartLoadsOnceTheServerAnswers() throws IOException {
        // Clearing the configuration leaves the start screen nothing from an earlier test to fall
        // back on.
        Organization.getInstance().appConfiguration = null;
        server.stop();
        StartActivity start;
        try {
            start = startShowingAMessage();
        } finally {
            // Restarts the server even if the wait fails, so the rest of the test and later tests
            // find it on the same port.
            server.start(port);
        }
        assertTrue(shownMessage().contains("Cannot reach the server"));
        start.findViewById(R.id.btn_start).performClick();
        // With no configuration loaded, start must not open home.
        assertNull(shadowOf(start).getNextStartedActivity());
        // With the server back, the screen is waited on until it has loaded, and start then opens
        // home.
        waitUntilLoaded(start).findViewById(R.id.btn_start).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerWithoutAnOrganizationShowsAnErrorAndStaysRetryable() throws IOException {
        Organization.getInstance().appConfiguration = null;
        Path data = Files.createTempDirectory("gallery");
        // Copies the real server.json and writes an empty configuration-en.json, so the server
        // answers but sends no organization.
        Files.copy(Paths.get("stubs/galleryserver/data/server.json"), data.resolve("server.json"));
        Files.write(data.resolve("configuration-en.json"), "{}".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // A second server on the same port serves the temporary directory.
        GalleryServer empty = new GalleryServer(data);
        empty.start(port);
        StartActivity start;
        try {
            start = startShowingAMessage();
        } finally {
            empty.stop();
            server.start(port);
        }
        // An empty configuration gives the generic bad-data message rather than the network one.
        assertEquals(start.getString(R.string.GENERAL_BAD_DATA), shownMessage());
        start.findViewById(R.id.btn_start).performClick();
        // Clicking start after the error must let the load succeed against the restored server.
        waitUntilLoaded(start);
    }

    @Test
    public void networkFailureComesBackAsErrorStatus() {
        AtomicReference<HSStatus> status = new AtomicReference<>();
        // The request goes to port 1 on the loopback address, where no server from these tests
        // listens, so the call fails.
        new ServerRequest(RuntimeEnvironment.getApplication()).RequestGet("http://127.0.0.1:1/app/rest/x",
                new ServerRequest.ServerRequestListener() {
                    @Override
                    public void onPreExecuteRequest() {
                    }

                    @Override
                    public void onRequestCompleted(com.fendenex.ungallery.model.ServerResponse response) {
                        status.set(response.getStatus());
                    }
                });
        // The listener is called asynchronously, so the test waits until a status has arrived.
        waitFor(() -> status.get() != null);
        // The status must carry a code other than 1 and a non-empty message.
        assertNotEquals(1, status.get().getCode());
        assertTrue(status.get().getMessage().length() > 0);
    }

    @Test
    public void languageLookupsAndFallback() {
        LanguageManager languages = new LanguageManager(RuntimeEnvironment.getApplication());
        // Both three-letter and two-letter codes are matched, and an unknown code gives -1.
        assertEquals(1, languages.indexOfLanguage("deu"));
        assertEquals(2, languages.indexOfLanguage("fr"));
        assertEquals(-1, languages.indexOfLanguage("xyz"));
        // With no locale qualifier set, the current language is English.
        assertEquals("en", languages.getCurrentLanguage().shortCode);
    }
}
