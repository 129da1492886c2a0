/*
 * Shows a three-page pager that cannot be swiped: a list of collections, then the info spots of
 * the chosen collection, then a single info spot. A header above the pager shows the icon, title
 * and description of the current collection or spot, with back and map buttons. Selection is kept
 * as two indices into the shared Organization's infoSpotCollections, where -1 means none. Pages
 * read these indices when they are built or refreshed. Clicking a collection moves to page 1,
 * clicking a spot moves to page 2, and the page-change listener then redraws the header and
 * informs the host listener.
 */
package com.fendenex.ungallery.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.widgets.CollectionListWidgetFragment;
import com.fendenex.ungallery.home.widgets.InfoSpotListWidgetFragment;
import com.fendenex.ungallery.home.widgets.InfoSpotWidgetFragment;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.ECAnimation;
import com.fendenex.ungallery.utility.customlayout.CustomViewPager;

import java.util.HashMap;
import java.util.Map;

public class InfoBrowserPageFragment extends Fragment {
    /**
     * Created in onCreateView, so it is null until the view exists; showViewAtIndex and
     * showInfoSpot check for that.
     */
    PagePagerAdapter mGamePlayPagerAdapter;
    CustomViewPager mViewPager;
    private LinearLayout llHeaderView;
    private ImageView ivMainIcon;
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivShowMaps;
    /**
     * Cached single instance: getItem reuses it and only refreshes its content instead of building
     * a new list fragment.
     */
    private InfoSpotListWidgetFragment infoSpotListFragment;
    /**
     * Cached browser fragment, reused by getItem and used by stopPlayerIfNeeded.
     */
    private InfoSpotWidgetFragment infoSpotFragment;
    /**
     * Null when the no-argument constructor is used; every callback below checks for null first.
     */
    private InfoBrowserListener listener;

    /**
     * Pager positions; they must stay 0, 1, 2 because getCount returns 3 and backToPreviousView
     * steps back by subtracting 1.
     */
    private static final int MENU_COLLECTION_LIST_INDEX = 0;
    private static final int MENU_INFOSPOT_LIST_INDEX = 1;
    private static final int MENU_INFOSPOT_BROWSER_INDEX = 2;


    //data
    int selectedViewIndex = MENU_COLLECTION_LIST_INDEX;
    private final Organization myOrganization = Organization.getInstance();
    /**
     * Index into infoSpotCollections, or -1 for none; reset when page 0 is shown and at the start
     * of showInfoSpot.
     */
    private int selectedCollectionIndex = -1;
    /**
     * Index into the selected collection's location list, or -1 for none.
     */
    private int selectedInfoSpotIndex = -1;

    public interface InfoBrowserListener {
        void onPageSelected(int pageIndex);
        void showFirstMenu(GameLocation gameLocation);
        void showInfoSpotOnMaps(GameLocation gameLocation);
        void clearItemOnFirtMenu();
    }

    public InfoBrowserPageFragment() {
        //required empty constructor
    }

    /**
     * The listener lives only in this field, so an instance built through the empty constructor
     * gets no host callbacks.
     */
    public InfoBrowserPageFragment(InfoBrowserListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_info_browser, viewgroup, false);
        // All view wiring is inside one try; on an exception the stack trace is printed and the
        // partly wired view is still returned.
        try {
            //header
            ImageView ivBtnBack = view.findViewById(R.id.iv_back);
            ivBtnBack.setOnClickListener(v -> backToPreviousView());
            llHeaderView = view.findViewById(R.id.ll_header_view);
            llHeaderView.setOnClickListener(v -> toggleShowDescription());
            tvTitle = view.findViewById(R.id.tv_main_title);
            tvTitle.setSelected(true);
            tvTitle.setOnClickListener(v -> toggleShowDescription());
            ivMainIcon = view.findViewById(R.id.iv_main_icon);
            ivMainIcon.setOnClickListener(v -> backToPreviousView());
            tvDesc = view.findViewById(R.id.tv_description);
            ivShowMaps = view.findViewById(R.id.iv_show_maps);
            // Acts only on the browser page and only when both indices are in range; with two
            // collections, an index of 2 or -1 is skipped silently.
            ivShowMaps.setOnClickListener(v -> {
                if (selectedViewIndex == MENU_INFOSPOT_BROWSER_INDEX
                    && selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                    && selectedCollectionIndex >= 0) {
                    Game gameSelected = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                    if (gameSelected != null
                        && selectedInfoSpotIndex < gameSelected.getLocationList().size()
                        && selectedInfoSpotIndex >= 0) {
                        GameLocation gameLocation = gameSelected.getLocation(selectedInfoSpotIndex);
                        if (listener != null) {
                            listener.showInfoSpotOnMaps(gameLocation);
                        }
                    }
                }
            });

            //content
            mGamePlayPagerAdapter =
                new PagePagerAdapter(getChildFragmentManager());
            mViewPager = view.findViewById(R.id.content_pager);
            // With swiping off, the page changes only through this class's setCurrentItem calls.
            mViewPager.setPagingEnabled(false);
            // A limit of 5 is above the 3 pages, so every page stays attached and
            // getFragmentAtIndex can always find it by tag.
            mViewPager.setOffscreenPageLimit(5);
            mViewPager.setAdapter(mGamePlayPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stored before the switch so the map button and backToPreviousView see the
                    // new page.
                    selectedViewIndex = position;
                    boolean visible = true;//by default
                    try {
                        switch (position) {
                            case MENU_COLLECTION_LIST_INDEX:
                                ivShowMaps.setVisibility(View.GONE);
                                // Returning to the collection list drops the whole selection.
                                selectedCollectionIndex = -1;
                                selectedInfoSpotIndex = -1;
                                if (listener != null) listener.clearItemOnFirtMenu();
                                visible = false;//hide header
                                break;
                            case MENU_INFOSPOT_LIST_INDEX:
                                // Assumes a valid collection index; with -1, get throws, and the
                                // catch below blanks the title and description.
                                Game gameCollection = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                                gameCollection.setIconForImage(ivMainIcon, getActivity());
                                ivShowMaps.setVisibility(View.GONE);
                                tvTitle.setText(gameCollection.strGameName);
                                tvDesc.setText(gameCollection.strDescription);
                                tvTitle.setSelected(true);
                                if (listener != null) listener.clearItemOnFirtMenu();
                                visible = true;//show header
                                break;
                            case MENU_INFOSPOT_BROWSER_INDEX:
                                // The header is filled from the selected spot, and the map icon
                                // shows only for spots that are on the map.
                                updateHeader();
                                visible = true;//show header
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvTitle.setText("");
                        tvDesc.setText("");
                    }
                    // Page 0 always collapses the header, whatever visible holds; pages 1 and 2
                    // expand it unless the catch path left visible at its default true.
                    setHeaderVisibility(position == MENU_COLLECTION_LIST_INDEX ? false : visible);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Applies the stored page, which is the collection list for a new fragment.
            mViewPager.setCurrentItem(selectedViewIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Expands or collapses the whole header with an animation.
     */
    private void setHeaderVisibility(boolean visible) {
        ECAnimation animation = new ECAnimation();
        if (visible) {
            animation.expand(llHeaderView);
        } else {
            animation.collapse(llHeaderView);
        }
    }

    /**
     * On the browser page, updateInfoSpotList both refreshes the list and moves to page 1; on page
     * 1 this steps back to 0; on page 0 it does nothing.
     */
    private void backToPreviousView() {
        if (selectedViewIndex > MENU_COLLECTION_LIST_INDEX) {
            if (selectedViewIndex == MENU_INFOSPOT_BROWSER_INDEX && mGamePlayPagerAdapter != null) {
                mGamePlayPagerAdapter.updateInfoSpotList();
            } else {
                mViewPager.setCurrentItem(selectedViewIndex-1);
            }
        }

    }

    /**
     * Chooses the animation from the description's current visibility, so repeated taps alternate
     * between hiding and showing.
     */
    private void toggleShowDescription() {
        ECAnimation animation = new ECAnimation();
        if (tvDesc.getVisibility() == View.VISIBLE) {//should hide
            animation.collapse(tvDesc);
        } else {
            animation.expand(tvDesc);
        }
    }

    public void backToCollectionList() {
        mViewPager.setCurrentItem(MENU_COLLECTION_LIST_INDEX);
    }

    /**
     * Forwards the index to the browser fragment; it does nothing before onCreateView has built
     * the adapter.
     */
    public void showViewAtIndex(int index) {
        if (mGamePlayPagerAdapter != null)
            mGamePlayPagerAdapter.showItemAtIndex(index);
    }

    /**
     * Matches spots by location id across every collection. The loops do not break, so for each
     * match the indices are set and the header and browser are refreshed again; the last match is
     * the one that stays. If nothing matches, both indices stay -1 and nothing changes on screen.
     */
    public void showInfoSpot(GameLocation infoSpot) {
        selectedCollectionIndex = -1;
        selectedInfoSpotIndex = -1;
        for (Game gameCollection : myOrganization.infoSpotCollections) {
            for (GameLocation location : gameCollection.getLocationList()) {
                if (location.getLocationId() == infoSpot.getLocationId()) {
                    selectedCollectionIndex = myOrganization.infoSpotCollections.indexOf(gameCollection);
                    selectedInfoSpotIndex = gameCollection.getLocationList().indexOf(location);
                    updateHeader();
                    if (mGamePlayPagerAdapter != null)
                        mGamePlayPagerAdapter.updateDisplayInfoSpot();
                }
            }
        }
    }

    /**
     * Builds the three pages, records their tags so live instances can be found later, and pushes
     * selection changes into them.
     */
    public class PagePagerAdapter extends FragmentPagerAdapter {
        //can use this to get fragment instance
        Map<Integer, String> mFragmentTags = new HashMap<>();

        @Override
        public int getCount() {
            return 3;
        }

        public PagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 gets a new fragment every time this is called, while pages 1 and 2 reuse
            // their cached instances and refresh them with the current selection.
            switch (position) {
                case MENU_COLLECTION_LIST_INDEX:
                    // Clicking a collection selects it by id, then refreshes the spot list and
                    // moves to page 1.
                    return new CollectionListWidgetFragment(gameCollection -> {
                        setSelectedCollection(gameCollection);
                        updateInfoSpotList();
                    });
                case MENU_INFOSPOT_LIST_INDEX:
                    Game selectedCollection = null;
                    // An index out of range leaves selectedCollection null, and that null is
                    // passed on to the list fragment.
                    if (selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                        && selectedCollectionIndex >= 0) {
                        selectedCollection = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                    }
                    if (infoSpotListFragment == null) {
                        infoSpotListFragment = new InfoSpotListWidgetFragment(selectedCollection, (gameCollection, infoSpot) -> {
                            // Only the spot index is taken from the clicked collection;
                            // selectedCollectionIndex keeps the value set when the collection was
                            // chosen.
                            selectedInfoSpotIndex = gameCollection.getLocationList().indexOf(infoSpot);
                            updateDisplayInfoSpot();
                        });
                    } else {
                        infoSpotListFragment.updateContent(selectedCollection);
                    }
                    return infoSpotListFragment;
                case MENU_INFOSPOT_BROWSER_INDEX:
                    GameLocation selectedInfoSpot = null;
                    Game gameSelected;
                    if (selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                        && selectedCollectionIndex >= 0) {
                        gameSelected = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                    } else {
                        gameSelected = null;
                    }
                    if (gameSelected != null
                            && selectedInfoSpotIndex < gameSelected.getLocationList().size()
                            && selectedInfoSpotIndex >= 0) {
                        selectedInfoSpot = gameSelected.getLocation(selectedInfoSpotIndex);
                    }
                    if (infoSpotFragment == null) {
                        infoSpotFragment = new InfoSpotWidgetFragment(selectedInfoSpot, new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                if (listener != null) listener.onPageSelected(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    } else {
                        infoSpotFragment.updateDataInfo(selectedInfoSpot);
                    }
                    return infoSpotFragment;
                default:
                    // Any position other than 0, 1 or 2 gets an empty Fragment.
                    return new Fragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment already held by the FragmentManager, or creates one through
            // getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                //record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                // Overwrites any earlier tag for the same position, so the map always holds the
                // latest instance.
                mFragmentTags.put(position, tag);
                //if this is infospot browser fragment
                if (position == MENU_INFOSPOT_BROWSER_INDEX
                    && f instanceof InfoSpotWidgetFragment
                    && selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                    && selectedCollectionIndex >= 0) {
                    Game gameSelected = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                    if (gameSelected != null
                        && selectedInfoSpotIndex < gameSelected.getLocationList().size()
                        && selectedInfoSpotIndex >= 0) {
                        GameLocation selectedInfoSpot = gameSelected.getLocation(selectedInfoSpotIndex);
                        ((InfoSpotWidgetFragment) f).updateDataInfo(selectedInfoSpot);
                    }
                }
            }
            return obj;
        }

        /**
         * Returns null if the position has not been instantiated yet.
         */
        public Fragment getFragmentAtIndex(int position) {
            String tag = mFragmentTags.get(position);
            if(tag == null)
                return null;
            return getChildFragmentManager().findFragmentByTag(tag);
        }

        /**
         * Matches by game id rather than by reference; if no id matches, selectedCollectionIndex
         * keeps its previous value.
         */
        private void setSelectedCollection(Game gameCollection) {
            for (int i = 0; i < myOrganization.infoSpotCollections.size(); i++) {
                if (myOrganization.infoSpotCollections.get(i).getGameId() == gameCollection.getGameId()) {
                    selectedCollectionIndex = i;
                    break;
                }
            }
        }

        /**
         * Refreshes the list only when it exists and the index is valid, but always switches to
         * page 1; that switch runs onPageSelected, which redraws the header.
         */
        private void updateInfoSpotList() {
            Fragment fragment = getFragmentAtIndex(MENU_INFOSPOT_LIST_INDEX);
            if (fragment instanceof InfoSpotListWidgetFragment
                    && selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                    && selectedCollectionIndex >= 0) {
                Game selectedCollection = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                ((InfoSpotListWidgetFragment) fragment).updateContent(selectedCollection);
            }
            mViewPager.setCurrentItem(MENU_INFOSPOT_LIST_INDEX);
        }

        /**
         * Pushes the selected spot into the browser fragment when both indices are valid, then
         * always shows page 2.
         */
        public void updateDisplayInfoSpot() {
            Fragment fragment = getFragmentAtIndex(MENU_INFOSPOT_BROWSER_INDEX);
            if (fragment instanceof InfoSpotWidgetFragment
                    && selectedCollectionIndex < myOrganization.infoSpotCollections.size()
                    && selectedCollectionIndex >= 0) {
                Game gameSelected = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
                if (gameSelected != null
                    && selectedInfoSpotIndex < gameSelected.getLocationList().size()
                    && selectedInfoSpotIndex >= 0) {
                    GameLocation selectedInfoSpot = gameSelected.getLocation(selectedInfoSpotIndex);
                    ((InfoSpotWidgetFragment) fragment).updateDataInfo(selectedInfoSpot);
                }
            }
            mViewPager.setCurrentItem(MENU_INFOSPOT_BROWSER_INDEX);
        }

        /**
         * Passes the index to the browser fragment's own view; it does nothing if page 2 has not
         * been instantiated.
         */
        public void showItemAtIndex(int index) {
            Fragment fragment = getFragmentAtIndex(MENU_INFOSPOT_BROWSER_INDEX);
            if (fragment instanceof InfoSpotWidgetFragment) {
                ((InfoSpotWidgetFragment) fragment).showViewAtIndex(index);
            }
        }
    }//end viewpager adapter

    /**
     * Runs only when both indices differ from -1. Other out-of-range values throw to the caller,
     * and onPageSelected catches that. On success the host is also told, through showFirstMenu,
     * which spot is shown.
     */
    private void updateHeader() {
        if (selectedCollectionIndex != -1
                && selectedInfoSpotIndex != -1) {
            Game gameCollection = myOrganization.infoSpotCollections.get(selectedCollectionIndex);
            GameLocation infoSpot = gameCollection.getLocation(selectedInfoSpotIndex);
            if (infoSpot.isOnMap) {
                ivShowMaps.setVisibility(View.VISIBLE);
            } else {
                ivShowMaps.setVisibility(View.GONE);
            }
            infoSpot.setIconForImage(ivMainIcon, getActivity());
            tvTitle.setText(infoSpot.getName());
            tvTitle.setSelected(true);
            tvDesc.setText(infoSpot.getStrDesc());
            if (listener != null) {
                listener.showFirstMenu(infoSpot);
            }
        }
    }

    /**
     * Delegates to the cached browser fragment, if one has been created.
     */
    public void stopPlayerIfNeeded() {
        if (infoSpotFragment != null) {
            infoSpotFragment.stopPlayerIfNeeded();
        }
    }
}
