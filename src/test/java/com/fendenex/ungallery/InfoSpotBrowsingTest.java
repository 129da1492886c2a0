/*
 * Robolectric tests that walk the home screen down to one info spot and check each kind of hint
 * page it shows: image, audio, video, text and custom list hints. Every test calls openSunflowers
 * first, since it fills the home and hints fields that hintPage reads. Each step waits on a
 * condition before it looks up the next view, because the lists and pagers appear only after their
 * content has arrived.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.utility.AudioPlayerView;
import com.fendenex.ungallery.utility.YouTubeVideoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InfoSpotBrowsingTest extends GalleryTestBase {
    /**
     * Set by openSunflowers; hintPage and the tests read both fields afterwards.
     */
    private HomeActivity home;
    private ViewPager hints;

    /** Home, the collections page, the first collection, its first info spot. */
    private void openSunflowers() {
        home = openHome();
        ((ViewPager) home.findViewById(R.id.infospot_content_pager)).setCurrentItem(1);
        waitFor(() -> home.findViewById(R.id.lv_collections) != null);
        ListView collections = home.findViewById(R.id.lv_collections);
        // Clicks the first row with position 0 and id 0, so the list's item click handler picks
        // the collection without a touch event.
        collections.performItemClick(collections.getChildAt(0), 0, 0);
        waitFor(() -> home.findViewById(R.id.lv_infospot) != null);
        ListView spots = home.findViewById(R.id.lv_infospot);
        spots.performItemClick(spots.getChildAt(0), 0, 0);
        waitFor(() -> home.findViewById(R.id.gameplay_content_pager) != null);
        hints = home.findViewById(R.id.gameplay_content_pager);
        // The spot's title must be on screen, or the hint indices used later would point at
        // another spot's pages.
        assertTrue(shows(home, "Sunflowers"));
    }

    /** The hint page with that title, once the pager shows it. */
    private View hintPage(int index, String title) {
        hints.setCurrentItem(index);
        // A one-element array lets the lambda store the match, because locals captured by a lambda
        // must be effectively final.
        View[] page = new View[1];
        waitFor(() -> {
            // ViewPager keeps only the current page and its neighbours as children, so the loop
            // scans them for the title rather than trusting getChildAt(index).
            for (int i = 0; i < hints.getChildCount(); i++) {
                View child = hints.getChildAt(i);
                TextView t = child.findViewById(R.id.hint_title);
                // Custom hints use a different title view id, so both ids are tried.
                if (t == null) t = child.findViewById(R.id.tv_custom_hint_title);
                // A later match overwrites an earlier one, so titles need to differ among the
                // loaded pages.
                if (t != null && title.contentEquals(t.getText())) page[0] = child;
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void imageHintLoadsFromTheServerAndOpensItsPreview() {
        openSunflowers();
        ImageView image = hintPage(0, "Picture").findViewById(R.id.hint_image_display);
        // The drawable appears only once the image download completes, so clicking earlier would
        // test an empty view.
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void audioHintPlaysAndPauses() {
        // Registers media for the hint path with id 2013: a 2000 ms duration and a preparation
        // delay of 0, so the shadow player prepares at once instead of rejecting an unknown
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Globals.HINT_PATH + 2013),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        openSunflowers();
        AudioPlayerView player = hintPage(2, "Audio guide").findViewById(R.id.hint_audio_display);
        player.findViewById(R.id.btn_audio_play).performClick();
        // Playback starts asynchronously after preparation, so the test waits before the second
        // click.
        waitFor(player::isPlaying);
        // A second click on the same button is expected to pause.
        player.findViewById(R.id.btn_audio_play).performClick();
        assertTrue(!player.isPlaying());
    }

    @Test
    public void videoTextAndCustomHintsShowTheirContent() {
        openSunflowers();
        YouTubeVideoWebView video = hintPage(3, "Video").findViewById(R.id.hint_video_display);
        // The video view loads its HTML through loadDataWithBaseURL, and the shadow records the
        // last such call, so the video id is searched for in that data.
        assertTrue(shadowOf(video).getLastLoadDataWithBaseURL().data.contains("vid201"));
        View related = hintPage(4, "Related");
        assertTrue(shadowOf((android.webkit.WebView) related.findViewById(R.id.web_text_display))
                .getLastLoadDataWithBaseURL().data.contains("Related works"));
        ListView items = hintPage(5, "Details").findViewById(R.id.lv_custom_hint);
        // At least two rows show the custom hint has more than one item bound.
        assertTrue(items.getAdapter().getCount() >= 2);
        // This page, titled Nearby, only has to be found.
        hintPage(6, "Nearby");
    }
}
