/*
 * Each test opens the home screen, taps an entry of the home menu's first list, and finds the page
 * fragment of the same index inside the welcome page, the info spot pager's fragment at position
 * 0. It then clicks the page's buttons and reads what its WebView was last loaded with, the
 * colours of the ticket's step list and the ticket image. welcomeHint uses one index for both the
 * menu tap and the pager item. One test instead cycles the activity through the background and
 * back, then checks that the ticket still reacts and that the welcome pager holds a single page
 * change listener.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.home.widgets.GlobalMapWidgetFragment;
import com.fendenex.ungallery.model.Hint;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The welcome page's hints, each opened from the home menu's first list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPagesTest extends GalleryTestBase {
    /**
     * Set by welcomeHint or by the lifecycle test; assertStep uses it as the context for colours,
     * and the ticket tests find btn_next on it rather than on the ticket's view.
     */
    private HomeActivity home;

    private Fragment welcomeHint(int index) {
        home = openHome();
        tapMenu(home, R.id.new_gameplay_first_menu, index);
        // The tag follows FragmentPagerAdapter's form, "android:switcher:" + pager id + ":" +
        // position, here position 0.
        Fragment welcome = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.infospot_content_pager + ":0");
        return pagerItem(welcome.getChildFragmentManager(), R.id.content_pager, index);
    }

    private static String webText(View widget) {
        // Only the data of the most recent loadDataWithBaseURL call is seen, so each check reads
        // the text of the last switch.
        return shadowOf((WebView) widget.findViewById(R.id.web_text_display)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void overlayBoxInfoHelpAndCloseToggleWhatTheBoxShows() {
        // Index 1: info shows first, help replaces the text, close hides the box, and info shows
        // it again with the info text.
        View box = welcomeHint(1).getView();
        View infoBox = box.findViewById(R.id.rl_info_box);
        assertEquals(View.VISIBLE, infoBox.getVisibility());
        assertTrue(webText(box).contains("Welcome to the City Gallery."));
        box.findViewById(R.id.btn_overlay_help).performClick();
        assertTrue(webText(box).contains("Swipe to see more."));
        box.findViewById(R.id.btn_overlay_close).performClick();
        assertEquals(View.GONE, infoBox.getVisibility());
        box.findViewById(R.id.btn_overlay_info).performClick();
        assertEquals(View.VISIBLE, infoBox.getVisibility());
        assertTrue(webText(box).contains("Welcome to the City Gallery."));
    }

    @Test
    public void overlaySwitchesBetweenInfoAndHelp() {
        View overlay = welcomeHint(2).getView();
        assertTrue(webText(overlay).contains("Open daily 10 to 18."));
        overlay.findViewById(R.id.btn_overlay_help).performClick();
        assertTrue(webText(overlay).contains("Swipe to see more."));
        overlay.findViewById(R.id.btn_overlay_info).performClick();
        assertTrue(webText(overlay).contains("Open daily 10 to 18."));
    }

    @Test
    public void ticketNextAndBackMoveTheStepWithinRange() {
        View ticket = welcomeHint(3).getView();
        View next = home.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Back on step 0 stays on step 0.
        ticket.findViewById(R.id.btn_back).performClick();
        assertStep(ticket, 0, R.drawable.ticket_page_1);
        // Three nexts move 0 to 3; a fourth keeps step 3, and back then gives 2.
        next.performClick();
        next.performClick();
        next.performClick();
        assertStep(ticket, 3, R.drawable.ticket_page_4);
        next.performClick();
        assertStep(ticket, 3, R.drawable.ticket_page_4);
        ticket.findViewById(R.id.btn_back).performClick();
        assertStep(ticket, 2, R.drawable.ticket_page_3);
    }

    @Test
    public void afterTheAppComesBackTheTicketStillTakesNextAndThePagerHasOneListener() throws Exception {
        ActivityController<HomeActivity> controller = homeController();
        home = controller.get();
        tapMenu(home, R.id.new_gameplay_first_menu, 3);
        // After the cycle, the welcome fragment and the ticket are looked up again rather than
        // reused.
        controller.pause().stop().restart().start().resume();
        Fragment welcome = home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.infospot_content_pager + ":0");
        View ticket = pagerItem(welcome.getChildFragmentManager(), R.id.content_pager, 3).getView();
        home.findViewById(R.id.btn_next).performClick();
        assertStep(ticket, 1, R.drawable.ticket_page_2);
        // getDeclaredField throws NoSuchFieldException if ViewPager has no private field of that
        // name; setAccessible lets the test read the list.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(welcome.getView().findViewById(R.id.content_pager))).size());
    }

    private void assertStep(View ticket, int step, int image) {
        ListView steps = ticket.findViewById(R.id.lv_step_list);
        // getView(i, null, steps) builds a fresh row each time, so it reflects the adapter's
        // current step.
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            TextView row = (TextView) steps.getAdapter().getView(i, null, steps);
            // For step 2, row 2 must be red and every other row main_blue.
            int colour = ContextCompat.getColor(home, i == step ? R.color.red : R.color.main_blue);
            assertEquals(colour, row.getCurrentTextColor());
        }
        ImageView content = ticket.findViewById(R.id.iv_content_image);
        // The shadow reports the resource id the drawable was created from, so the ticket image is
        // matched by id.
        assertEquals(image, shadowOf(content.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void globalMapPutsTheMapsLibraryInItsContainer() {
        Fragment widget = welcomeHint(4);
        // The map fragment is added to the container later, so the test waits for it.
        waitFor(() -> widget.getChildFragmentManager().findFragmentById(R.id.fragment_info_waypoint_mapview) != null);
        Fragment map = widget.getChildFragmentManager().findFragmentById(R.id.fragment_info_waypoint_mapview);
        assertTrue(map instanceof SupportMapFragment);
        // Some TextView in the widget's view tree must contain this phrase; the call after it only
        // has to return without throwing for an empty Hint.
        assertTrue(hasText(widget.getView(), "Google Play services"));
        ((GlobalMapWidgetFragment) widget).updateNewLocation(new Hint());
    }

    /**
     * A depth-first search that returns at the first TextView whose text contains the string; any
     * other leaf gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
