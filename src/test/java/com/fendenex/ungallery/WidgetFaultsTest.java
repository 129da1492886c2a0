/*
 * Each test opens the home activity, puts one home-screen widget fragment straight into the
 * activity's content view, and checks what the widget shows after a second call such as new data,
 * a second dialog or a shorter menu list. show() commits synchronously and then runs everything
 * waiting on the main looper, so the view it returns already reflects work posted during creation.
 * The last test instead drives the activity through a full background and foreground cycle with
 * its lifecycle controller.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.home.HomeMenuFragment;
import com.fendenex.ungallery.home.PageFragment;
import com.fendenex.ungallery.home.widgets.InfoSpotListWidgetFragment;
import com.fendenex.ungallery.home.widgets.InfoSpotWidgetFragment;
import com.fendenex.ungallery.home.widgets.MapWidgetFragment;
import com.fendenex.ungallery.home.widgets.MarkerInfoDialog;
import com.fendenex.ungallery.infospot.HintDisplayFragment;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.Level;
import com.fendenex.ungallery.model.Organization;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Widgets of the home screen, each put on the home screen by itself. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFaultsTest extends GalleryTestBase {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Assigned at the start of every test; show() needs it set first.
     */
    private HomeActivity home;

    private View show(Fragment fragment) {
        // commitNow creates the fragment's view before it returns, and idle() then runs tasks
        // posted to the main looper during that creation.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static Game firstCollection() {
        // get(0) throws if the singleton holds no collection; the dialog test also needs a second
        // spot in it.
        return Organization.getInstance().infoSpotCollections.get(0);
    }

    @Test
    public void infoSpotListShowsItsCollectionOnFirstDisplay() {
        home = openHome();
        ListView list = show(new InfoSpotListWidgetFragment(firstCollection(), null)).findViewById(R.id.lv_infospot);
        // Checks the count right after the first display, with no update call in between.
        assertEquals(firstCollection().getLocationNumber(), list.getAdapter().getCount());
    }

    @Test
    public void infoSpotPagerPassesEachPageChangeOnOnceAfterNewData() {
        home = openHome();
        GameLocation spot = firstCollection().getLocation(0);
        // An AtomicInteger serves as a counter that the anonymous listener can change, since it
        // can only capture effectively final locals.
        AtomicInteger selected = new AtomicInteger();
        InfoSpotWidgetFragment widget = new InfoSpotWidgetFragment(spot, new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.incrementAndGet();
            }
        });
        ViewPager pager = show(widget).findViewById(R.id.gameplay_content_pager);
        // New data arrives after the pager already exists; one page change must then reach the
        // listener exactly once, so a listener registered at both creation and update would count
        // 2.
        widget.updateDataInfo(spot);
        pager.setCurrentItem(1);
        assertEquals(1, selected.get());
    }

    @Test
    public void pageFragmentRebuiltWithoutItsPageShowsNoPages() {
        home = openHome();
        // The no-argument constructor is the one the fragment manager uses when it rebuilds a
        // fragment, so no page is given and the adapter must report 0.
        ViewPager pager = show(new PageFragment()).findViewById(R.id.content_pager);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void hintOfAnotherTypeHidesTheEarlierMedia() {
        home = openHome();
        HintDisplayFragment hint = new HintDisplayFragment(GSON.fromJson("{\"id\": 2012, \"type\": \"png\"}", Hint.class));
        View view = show(hint);
        assertEquals(View.VISIBLE, view.findViewById(R.id.hint_image_display).getVisibility());
        // The same view is read again after the update, so the png hint's image view must switch
        // from VISIBLE to GONE for a text hint.
        hint.updateHintData(GSON.fromJson("{\"id\": 1, \"type\": \"text\", \"text\": \"Plain\"}", Hint.class));
        assertEquals(View.GONE, view.findViewById(R.id.hint_image_display).getVisibility());
    }

    @Test
    public void levelWithoutWaypointsStillShowsItsMap() {
        home = openHome();
        // The level has one layer and no waypoints; the server's media/ route drops the extension
        // and serves the first media file named level.
        Level level = GSON.fromJson("{\"id\": \"L9\", \"layers\": [{\"url\": \"" + Globals.PATH + "media/level.png\"}]}", Level.class);
        ImageView map = show(new MapWidgetFragment(level, null)).findViewById(R.id.iv_maps);
        // Image loading is asynchronous, so the test waits for a drawable instead of asserting
        // right after show().
        waitFor(() -> map.getDrawable() != null);
    }

    @Test
    public void markerDialogWithoutImagesHidesTheEarlierOne() {
        home = openHome();
        MarkerInfoDialog dialog = new MarkerInfoDialog(home, null);
        // The image view is looked up once from the latest dialog; after the second, one-argument
        // show() the same view must be GONE.
        dialog.show(firstCollection().getLocation(0), 1);
        View image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        dialog.show(firstCollection().getLocation(1));
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void homeMenuGivenAShorterListStillCountsItsHints() {
        home = openHome();
        HomeMenuFragment menu = null;
        // The last HomeMenuFragment found wins; if none is found, menu stays null and the next
        // line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMenuFragment) menu = (HomeMenuFragment) f;
        }
        // Item 6 is selected before the list shrinks to two locations, so the selection points
        // past the new list; the first menu must still count location 0's hints.
        menu.setSelectedItemInSecondMenu(6);
        menu.setMenuItemList(Organization.getInstance().appConfiguration.getLocationList().subList(0, 2));
        AdapterView<?> first = home.findViewById(R.id.new_gameplay_first_menu);
        assertEquals(Organization.getInstance().appConfiguration.getLocation(0).getHintList().size(), first.getAdapter().getCount());
    }

    @Test
    public void mapsKeepOneMapAndTheirLevelWhenTheAppComesBack() {
        ActivityController<HomeActivity> controller = homeController();
        home = controller.get();
        ((ViewPager) home.findViewById(R.id.infospot_content_pager)).setCurrentItem(2);
        waitFor(() -> home.findViewById(R.id.lv_levels) != null);
        ListView levels = home.findViewById(R.id.lv_levels);
        // Position 1 with row id 0 picks the second level in the list.
        levels.performItemClick(levels.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A full pause, stop, restart, start, resume cycle; afterwards ll_content must hold
        // exactly one child.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_content)).getChildCount());
    }
}
