/*
 * Shows one game location's hints as swipeable pages. Each hint becomes a child fragment picked by
 * its layout type, inside a ViewPager whose adapter is built in onStart. Page selections go to
 * PageListener together with the hint at that position. The last selected position is kept, so the
 * pager returns to it when the fragment starts again. The host can send next-button presses to the
 * ticket widget on the current page, or jump to an info spot by finding the map and level that
 * hold it and handing it to that map's widget.
 */
package com.fendenex.ungallery.home;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.widgets.GlobalMapWidgetFragment;
import com.fendenex.ungallery.home.widgets.MapWidgetFragment;
import com.fendenex.ungallery.home.widgets.MapsWidgetFragment;
import com.fendenex.ungallery.home.widgets.OverlayBoxWidgetFragment;
import com.fendenex.ungallery.home.widgets.OverlayWidgetFragment;
import com.fendenex.ungallery.home.widgets.TicketWidgetFragment;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.Level;
import com.fendenex.ungallery.model.Maps;
import com.fendenex.ungallery.model.Organization;

import java.util.HashMap;
import java.util.Map;

public class PageFragment extends Fragment {

    /**
     * Callbacks to the host: onPageSelected receives the new pager position and the hint at that
     * same index, and onInfoSpotSelected is forwarded from the map widgets.
     */
    public interface PageListener {
        void onPageSelected(int index, Hint hint);
        void onInfoSpotSelected(GameLocation location);
    }

    ViewPager mViewPager;
    PagePagerAdapter mGamePlayPagerAdapter;
    private GameLocation mPage;
    /**
     * Pager position restored in onStart and updated on each page selection; it starts at the
     * first page.
     */
    int selectedIndex = 0;
    Organization myOrganization = Organization.getInstance();

    PageListener listener;

    /**
     * Leaves mPage and listener null; the adapter reads every page from mPage's hint list, so
     * pages come only from the two-argument constructor, and without it the pager stays empty.
     */
    public PageFragment()
    {

    }

    public PageFragment(GameLocation page, PageListener _listener)
    {
        super();
        mPage = page;
        listener = _listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the returned root to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_page, container, false);
        mViewPager = root.findViewById(R.id.content_pager);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips all pager setup when onCreateView found no content_pager view in the layout.
        if(mViewPager != null) {
            // The child fragment manager makes the page fragments belong to this fragment rather
            // than to the activity.
            mGamePlayPagerAdapter = new PagePagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mGamePlayPagerAdapter);

            // Keeps selectedIndex in step with swipes and tells the host which hint is now on
            // screen. The listener of an earlier start is removed first, so only one reports.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectedIndex = position;
                    if(listener != null) {
                        // Position and hint index line up because the adapter's getCount and
                        // getItem both read this same hint list.
                        Hint hint = mPage.getHintList().get(position);
                        listener.onPageSelected(position, hint);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Reopens the last selected page; e.g. if the user was on page 2 when the fragment
            // stopped, the rebuilt pager starts on page 2 instead of page 0.
            mViewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Animated jump; mViewPager is used without a null check, so onCreateView must have found the
     * pager first.
     */
    public void showViewAtIndex(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * Does nothing until onStart has created the adapter.
     */
    public void nextButtonClicked() {
        if(mGamePlayPagerAdapter != null) {
            mGamePlayPagerAdapter.nextButtonClicked();
        }
    }

    public void showMapsIfNeeded() {
        mGamePlayPagerAdapter.checkAndShowMapsIfNeeded();
    }

    public void showInfoSpotOnMaps(final GameLocation gameLocation) {
       // Only pages whose settingKey is "maps" hold map widgets, so on any other page the request
       // is ignored.
       if(mPage != null && mPage.settingKey != null && mPage.settingKey.equals(Globals.CONFIG_MAPS)) {
           boolean foundOne = false;
           // Find the map and level that contain the waypoint, then show it there
           for(Maps map : myOrganization.maps) {
               for(Level level : map.levels) {
                   for(GameLocation loc : level.wayPoints) {
                       // Locations are matched by id, not by object identity.
                       if(loc.getLocationId() == gameLocation.getLocationId()) {
                           int mapIndex = myOrganization.maps.indexOf(map);
                           int levelIndex = map.levels.indexOf(level);
                           // The map's index in the organization list is used as the pager
                           // position, matching case 2 of getItem, which builds that page from
                           // maps.get(i).
                           mViewPager.setCurrentItem(mapIndex);

                           // Null when no fragment has been instantiated at that position; then
                           // only the page switch happens.
                           Fragment fragment = mGamePlayPagerAdapter.getFragmentAtIndex(mapIndex);
                           if (fragment instanceof MapsWidgetFragment) {
                               ((MapsWidgetFragment)fragment).showInfoSpot(levelIndex, loc);
                           }
                           // The flag also breaks the two outer loops, so only the first matching
                           // waypoint is shown.
                           foundOne = true;
                           break;
                       }
                   }
                   if(foundOne) {
                       break;
                   }
               }
               if(foundOne) {
                   break;
               }
           }
       }
    }

    /**
     * Turns each hint into a fragment and records the tag the fragment manager gives each
     * instantiated page, so a page can be looked up again by position.
     */
    public class PagePagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager mFragmentManager;
        /**
         * Ticket widgets by pager position; positions with other layouts have no entry and return
         * null here.
         */
        SparseArray<TicketWidgetFragment> registeredFragments = new SparseArray<TicketWidgetFragment>();
        private final Map<Integer, String> mFragmentTags = new HashMap<>();

        public PagePagerAdapter(FragmentManager fm)
        {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            Hint hint = mPage.getHintList().get(i);
            TicketWidgetFragment ticketWidget;
            // layoutType picks the widget: 1 overlay, 2 the map at the same index, 3 ticket, 4
            // global map, any other value an overlay box.
            switch (hint.layoutType) {
                case Globals.LAYOUT_OVERLAY: {
                    return new OverlayWidgetFragment(hint);
                }
                case Globals.LAYOUT_OVERLAY_MAP: {
                    // Info-spot taps inside the map widget are passed up to this fragment's
                    // listener.
                    return new MapsWidgetFragment(myOrganization.maps.get(i), new MapWidgetFragment.MapWidgetListener() {
                        @Override
                        public void onInfoSpotSelected(GameLocation location) {
                            if (listener != null) {
                                listener.onInfoSpotSelected(location);
                            }
                        }
                    });
                }
                case Globals.LAYOUT_OVERLAY_DEMO_TICKET: {
                    // Ticket widgets are kept so that nextButtonClicked can reach them
                    ticketWidget = registeredFragments.get(i);
                    // The first call for a position creates and stores the widget; later calls
                    // return the stored instance.
                    if (ticketWidget == null) {
                        ticketWidget = new TicketWidgetFragment();
                        registeredFragments.put(i, ticketWidget);
                    }
                    return ticketWidget;
                }
                case Globals.LAYOUT_OVERLAY_GLOBAL_MAP: {
                    return new GlobalMapWidgetFragment(hint);
                }
                default: {
                    return new OverlayBoxWidgetFragment(hint);
                }
            }
        }

        /**
         * A fragment rebuilt by the system through the empty constructor has no page, and no hints.
         */
        @Override
        public int getCount() {
            return mPage == null ? 0 : mPage.getHintList().size();
        }

        public void nextButtonClicked() {
            // Only a ticket widget on the current page reacts; on other pages the lookup returns
            // null and the press is ignored.
            TicketWidgetFragment ticketWidget = registeredFragments.get(mViewPager.getCurrentItem());
            if(ticketWidget != null) {
                ticketWidget.nextButtonClicked();
            }
        }

        public void checkAndShowMapsIfNeeded() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, or a newly
            // added one; its tag is stored either way, and a ticket widget is registered even
            // when it was made by an earlier adapter.
            Object obj = super.instantiateItem(container, position);
            if(obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                mFragmentTags.put(position, tag);
            }
            if (obj instanceof TicketWidgetFragment) {
                registeredFragments.put(position, (TicketWidgetFragment) obj);
            }
            return obj;
        }

        /**
         * Null for positions that were never instantiated; otherwise the fragment manager resolves
         * the stored tag, which can also give null if that fragment is gone.
         */
        public Fragment getFragmentAtIndex(int position) {
            String tag = mFragmentTags.get(position);
            if (tag == null)
                return null;

            return mFragmentManager.findFragmentByTag(tag);
        }
    }
}
