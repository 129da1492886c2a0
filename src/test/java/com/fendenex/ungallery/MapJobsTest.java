/*
 * Robolectric test that opens the maps page, picks a level, taps a marker pin on the level image
 * and follows the marker dialog's OK button to that marker's info spot.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends GalleryTestBase {
    @Test
    public void markerTapOnALevelOpensItsDialogAndOkItsInfoSpot() {
        HomeActivity home = openHome();
        ((ViewPager) home.findViewById(R.id.infospot_content_pager)).setCurrentItem(2);
        waitFor(() -> home.findViewById(R.id.lv_levels) != null);
        ListView levels = home.findViewById(R.id.lv_levels);
        // Picks the second level, at position 1.
        levels.performItemClick(levels.getChildAt(1), 1, 0);
        waitFor(() -> {
            ImageView map = home.findViewById(R.id.iv_maps);
            // A nonzero width is required because the image matrix used below to place the tap
            // depends on the laid-out view.
            return map != null && map.getDrawable() != null && map.getWidth() > 0;
        });
        ImageView map = home.findViewById(R.id.iv_maps);
        // Bronze Horse's pin stands at (100, 120) of the level image, its point at the bottom.
        float[] pin = {100, 110};
        // Converts the image coordinates to view coordinates in place, through the view's current
        // scale and translation.
        map.getImageMatrix().mapPoints(pin);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pin[0], pin[1], 0));
        // Same position 50 ms later, so the gesture counts as a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pin[0], pin[1], 0));
        // Advances the main looper clock by 500 ms so any tap handling posted with a delay runs
        // before the dialog is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_marker_title);
        assertEquals("Bronze Horse", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After OK the home screen must show the Bronze Horse info spot.
        waitFor(() -> shows(home, "Bronze Horse"));
    }
}
