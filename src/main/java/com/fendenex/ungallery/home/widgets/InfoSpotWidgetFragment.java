/*
 * Shows the hints of one GameLocation as swipeable pages in a ViewPager, with one child fragment
 * per hint built by a FragmentStatePagerAdapter. updateDataInfo installs a fresh adapter. When an
 * outside page-change listener was given, it also wraps that listener so that, on each page
 * change, the page being left is stopped before the call is passed on. selectedIndex is shared by
 * that wrapper, stopPlayerIfNeeded and the adapter, and stays -1 until data has been set. The
 * pager exists only after onCreateView; an earlier updateDataInfo call just stores the page and
 * builds an adapter that nothing shows.
 */
package com.fendenex.ungallery.home.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.infospot.CustomHintFragment;
import com.fendenex.ungallery.infospot.HintDisplayFragment;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;

public class InfoSpotWidgetFragment extends Fragment {
    InfoSpotPagerAdapter mGamePlayPagerAdapter;
    ViewPager mViewPager;
    private GameLocation mPage;
    /**
     * -1 means no page has been shown yet, so there is nothing to stop; updateDataInfo sets it to
     * 0 because a new adapter starts on the first page.
     */
    private int selectedIndex = -1;
    ViewPager.OnPageChangeListener pagerListener;

    public InfoSpotWidgetFragment() {}

    public InfoSpotWidgetFragment(GameLocation page, ViewPager.OnPageChangeListener listener) {
        pagerListener = listener;
        mPage = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gameplay, container, false);
        mViewPager = rootView.findViewById(R.id.gameplay_content_pager);
        // Uses whatever page the constructor received; with a null page nothing is attached until
        // updateDataInfo is called again with data.
        updateDataInfo(mPage);
        return rootView;
    }

    public void updateDataInfo(GameLocation page) {
        mPage = page;
        if (mPage == null) return;

        // The child fragment manager is used because the hint fragments live inside this fragment.
        InfoSpotPagerAdapter adapter = new InfoSpotPagerAdapter(getChildFragmentManager());
        mGamePlayPagerAdapter = adapter;
        selectedIndex = 0;

        if (mViewPager != null) {
            mViewPager.setAdapter(adapter);
            // The wrapper is installed only when an outside listener exists, so without one,
            // changing pages never stops the previous hint. The wrapper of an earlier call is
            // removed first, so each page change is passed on once.
            mViewPager.clearOnPageChangeListeners();
            if (pagerListener != null) {
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if (pagerListener != null) pagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page being left is stopped before the new position is stored;
                        // swiping from page 0 to page 2 stops hint 0, then selectedIndex becomes
                        // 2.
                        if (selectedIndex != -1) {
                            mGamePlayPagerAdapter.stopActivityOnFragment(selectedIndex);
                        }
                        selectedIndex = position;
                        if (pagerListener != null) pagerListener.onPageSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (pagerListener != null) pagerListener.onPageScrollStateChanged(state);
                    }
                });
            }
        }
    }

    public class InfoSpotPagerAdapter extends FragmentStatePagerAdapter {
        public InfoSpotPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Hints whose simple type is 9 get a CustomHintFragment; every other type gets a
            // HintDisplayFragment.
            Hint hint = mPage.getHintList().get(position);
            if (hint.getTypeSimple() != Globals.HINT_TYPE_CUSTOM)
                return new HintDisplayFragment(hint);
            else
                return new CustomHintFragment(hint);
        }

        @Override
        public int getCount() {
            return mPage.getHintList().size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The base class can hand back a fragment it already holds, so a HintDisplayFragment
            // gets its hint refreshed from the current list.
            Object result = super.instantiateItem(container, position);
            if (result instanceof HintDisplayFragment) {
                ((HintDisplayFragment) result).updateHintData(mPage.getHintList().get(position));
            }
            return result;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Causes adapter to reload all Fragments when
            // notifyDataSetChanged is called
            return POSITION_NONE;
        }

        /**
         * super.instantiateItem returns the fragment already held for that position, or builds one
         * through getItem; only a HintDisplayFragment is asked to stop.
         */
        public void stopActivityOnFragment(int index) {
            Object result = super.instantiateItem(mViewPager, index);
            if (result instanceof HintDisplayFragment) {
                ((HintDisplayFragment) result).stopActivityIfNeeded();
            }
        }
    }

    /**
     * Lets the host stop the hint on the current page; does nothing while selectedIndex is still
     * -1.
     */
    public void stopPlayerIfNeeded() {
        if (selectedIndex != -1) {
            mGamePlayPagerAdapter.stopActivityOnFragment(selectedIndex);
        }
    }

    public void showViewAtIndex(int index) {
        // Out-of-range indexes are ignored; with 3 hints, index 3 or -1 leaves the pager where it
        // is.
        if (mPage != null && index >= 0 && index < mPage.getHintList().size()) {
            mViewPager.setCurrentItem(index, true);
        }
    }
}
