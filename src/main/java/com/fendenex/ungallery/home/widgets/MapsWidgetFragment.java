/*
 * Shows one level of a Maps object at a time as a MapWidgetFragment in a content container, with a
 * list of level buttons when there is more than one level. onStart adds the first level's map.
 * After that, switchFragment replaces the shown map when a list item is tapped or showInfoSpot is
 * called, reusing one MapWidgetFragment per level id from mapFragments. Info-spot choices from any
 * level's map return through mapWidgetListener and go on to the outer listener. selectedLevelIndex
 * decides which list button is drawn as active.
 */
package com.fendenex.ungallery.home.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Level;
import com.fendenex.ungallery.model.Maps;
import com.fendenex.ungallery.utility.ImageDownloader;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MapsWidgetFragment extends WidgetFragment {
    private Maps myMaps;
    private static final int LAYOUT_CONTENT_ID = R.id.ll_content;

    private ListView lvLevels;
    private int selectedLevelIndex = -1;
    /**
     * Keyed by levelId, so levels that share an id also share one map fragment.
     */
    private final Map<String, MapWidgetFragment> mapFragments = new HashMap<>();
    private MapWidgetFragment.MapWidgetListener listener;

    public MapsWidgetFragment() {
    }
    public MapsWidgetFragment(Maps maps, MapWidgetFragment.MapWidgetListener listener) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("mapsData", maps);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_maps, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        View rootView = getView();
        // Without arguments or a view there is nothing to show.
        if (getArguments() == null || rootView == null) return;

        myMaps = (Maps) getArguments().getSerializable("mapsData");
        // An empty level list leaves the content area blank and builds no list.
        if (myMaps == null || myMaps.levels.size() <= 0) return;

        Level myLevel = myMaps.levels.get(0);
        // The first level is shown on the first start and cached, so a later switch back to index
        // 0 reuses that fragment. A later start keeps the map and level already shown.
        if (getChildFragmentManager().findFragmentById(LAYOUT_CONTENT_ID) == null) {
            MapWidgetFragment mapFragment = new MapWidgetFragment(myLevel, mapWidgetListener);
            mapFragments.put(myLevel.levelId, mapFragment);
            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.add(LAYOUT_CONTENT_ID, mapFragment);
            tran.commit();
            selectedLevelIndex = 0;
        }

        // The level list is built only for two or more levels; with one level lvLevels stays null.
        if (myMaps.levels.size() > 1) {
            lvLevels = rootView.findViewById(R.id.lv_levels);
            // requireNonNull throws if the fragment is not attached to an activity.
            LevelListController adapter = new LevelListController(Objects.requireNonNull(getActivity()));
            lvLevels.setDivider(null);
            lvLevels.setDividerHeight(0);
            lvLevels.setAdapter(adapter);
            lvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchFragment(position,null);
                }
            });
        }
    }

    /**
     * Replaces the shown map with the level at levelIndex, first building and caching its fragment
     * if needed. It can also ask that map to center on a spot, then marks the level as selected in
     * the list.
     */
    private void switchFragment(int levelIndex, GameLocation showInfospot) {
        Level level = myMaps.levels.get(levelIndex);
        MapWidgetFragment mapFragment = mapFragments.get(level.levelId);
        if (mapFragment == null) {
            mapFragment = new MapWidgetFragment(level, mapWidgetListener);
            mapFragments.put(level.levelId, mapFragment);
        }
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(LAYOUT_CONTENT_ID, mapFragment);
        tran.commit();
        // commit runs later, so a map that is not yet shown has no attacher; showInfoSpotOnMaps
        // then keeps the spot until the map image is displayed.
        if (showInfospot != null)
            mapFragment.showInfoSpotOnMaps(showInfospot, true);
        selectedLevelIndex = levelIndex;
        // With a single level lvLevels is null and the call throws; the exception is caught, since
        // there is no list to redraw.
        try {
            ((LevelListController) lvLevels.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final MapWidgetFragment.MapWidgetListener mapWidgetListener = new MapWidgetFragment.MapWidgetListener() {
        @Override
        public void onInfoSpotSelected(GameLocation info) {
            if (listener != null) {
                listener.onInfoSpotSelected(info);
            }
        }
    };

    /**
     * levelIndex must be within the level list, or the lookup in switchFragment throws.
     */
    public void showInfoSpot(int levelIndex, GameLocation info) {
        switchFragment(levelIndex, info);
    }

    private class LevelListController extends BaseAdapter {
        private final LayoutInflater mInflater;

        public LevelListController(Context context) {
            mInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return myMaps.levels.size();
        }

        @Override
        public Object getItem(int position) {
            return myMaps.levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and get a holder stored as the tag; recycled rows reuse their
            // holder, which skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.level_list_item, parent, false);
                holder.ibLevel = convertView.findViewById(R.id.ib_level);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the ImageView
                holder = (ViewHolder) convertView.getTag();
            }

            Level level = myMaps.levels.get(position);
            if (level.icon != null) {
                // The icon is fetched on every bind, so a recycled row shows its current level's
                // icon; with no icon the old image is cleared.
                ImageDownloader.download(getActivity(), level.icon.url, holder.ibLevel);
            } else {
                holder.ibLevel.setImageDrawable(null);
            }

            // The selected level gets a white tint and the activated background; every other row
            // gets a blue tint and the plain background.
            if (selectedLevelIndex == position) {
                holder.ibLevel.setColorFilter(Color.argb(255, 255, 255, 255));
                holder.ibLevel.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_activated, null));
            } else {
                holder.ibLevel.setColorFilter(Color.argb(255, 27, 117, 188));
                holder.ibLevel.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
            }

            return convertView;
        }

        class ViewHolder {
            ImageView ibLevel;
        }
    }

}
