/*
 * Tests single features of the home screen and its base activity by calling them directly. Each
 * test opens the home screen through the start screen, or builds a bare CustomActionBarActivity,
 * then runs the main looper so that posted work happens. Afterwards it checks views, dialogs or
 * fields. All tests share the server and host settings set up by GalleryTestBase.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.home.LanguagePickerView;
import com.fendenex.ungallery.model.CustomActionBarActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Parts of the base activity and the home package that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest extends GalleryTestBase {
    @Test
    public void backAsksBeforeQuittingAndYesMovesTheAppToTheBack() {
        HomeActivity home = openHome();
        // Back is pressed only after confirmation is turned on, so the latest dialog is the one
        // that back opened.
        home.enableQuitAppConfirmation();
        home.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView title = confirm.findViewById(R.id.tv_custom_dialog_title);
        assertEquals(home.getString(R.string.GENERAL_EXIT_APP_TITLE), title.getText().toString());
        confirm.findViewById(R.id.btn_custom_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the dialog but leaves the activity unfinished, which is how the test tells
        // that the app was sent to the back rather than closed.
        assertFalse(confirm.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void helpLoadsItsUrlInADialog() {
        HomeActivity home = openHome();
        String url = "http://127.0.0.1:" + port + "/app/rest/help";
        home.showHelp(url);
        // The dialog holds the web view as the first child of its container, and Robolectric
        // records the URL that view was asked to load.
        LinearLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.llFragmentContainer);
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void bottomSlidingMenuSnapsToTheNearerLimitOnRelease() {
        CustomActionBarActivity activity = Robolectric.buildActivity(CustomActionBarActivity.class).setup().get();
        RelativeLayout main = new RelativeLayout(activity);
        View content = new View(activity);
        LinearLayout menu = new LinearLayout(activity);
        ImageView grip = new ImageView(activity);
        RelativeLayout.LayoutParams atBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200);
        atBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        main.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100));
        main.addView(menu, atBottom);
        main.addView(grip, new RelativeLayout.LayoutParams(40, 40));
        activity.setContentView(main);
        activity.setUpBottomSlidingMenu(main, content, menu, grip, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is 200 tall at the bottom and 50 of it stays visible when closed, so top is its
        // open position and bot its closed one; for a layout H tall these are H-200 and H-50.
        int top = main.getHeight() - 200;
        int bot = main.getHeight() - 50;
        assertEquals(top, (int) menu.getY());
        long now = SystemClock.uptimeMillis();
        // Releasing at 80 percent of the way down, at H-80, leaves 30 to the closed limit and 120
        // to the open one, so the menu must snap closed.
        float release = top + (bot - top) * 0.8f;
        grip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, top, 0));
        grip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, release, 0));
        grip.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, release, 0));
        // Idling 1.1 seconds of looper time lets the snap run to its end before the positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(bot, (int) menu.getY());
        // The 40 tall grip sits just above the menu, and the content is stretched down to the
        // menu's top.
        assertEquals(bot - 40, (int) grip.getY());
        assertEquals(bot, content.getLayoutParams().height);
    }

    @Test
    public void languagePickerRowTapChangesTheSelectedCode() {
        LanguagePickerView picker = new LanguagePickerView(Robolectric.buildActivity(CustomActionBarActivity.class).setup().get());
        // A new picker starts on "eng", and row 2 of its list holds "fra".
        assertEquals("eng", picker.getSelectedLanguageCode());
        ListView rows = picker.findViewById(R.id.lv_lang_list);
        rows.performItemClick(null, 2, 0);
        assertEquals("fra", picker.getSelectedLanguageCode());
    }

    @Test
    public void locationListenerConnectsOnResumeAndReportsNoLocationWithoutPlayServices() {
        ActivityController<HomeActivity> home = homeController();
        home.get().setupLocationListener();
        home.pause().resume();
        // Robolectric has no Play Services, so the connection made on resume yields no location;
        // the final pause and stop end the activity's lifecycle before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.get().isLocationAvailable);
        home.pause().stop();
    }
}
