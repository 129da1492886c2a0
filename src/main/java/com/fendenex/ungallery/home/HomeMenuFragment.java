/*
 * A fragment that shows two horizontal icon menus built on TwoWayView: a "second" menu with one
 * entry per GameLocation and a "first" menu with the Hint entries of the currently selected
 * location. Clicks in either menu are only forwarded to a HomeMenuListener by position. The host
 * then calls setSelectedItemInSecondMenu or setSelectedItemInFirstMenu to move the highlight,
 * which redraws the adapters and reports the chosen location and hint through
 * onUpdateTitleAndBackground. The adapters and these methods share secondItemList,
 * selectedSecondIndex and a map from location id to the chosen hint index. setMenuItemList and
 * setMenuListener must run before onCreateView for setupDisplayMenu to see the list and send the
 * initial title update.
 */
package com.fendenex.ungallery.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.utility.ECAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class HomeMenuFragment extends Fragment {

    private TwoWayView mFirstMenu;
    private TwoWayView mSecondMenu;
    private SecondMenuController mSecondMenuAdapter;
    private FirstMenuController mFirstMenuAdapter;
    /**
     * Starts at 0 and is read by both adapters to index secondItemList, so it must stay inside the
     * list bounds whenever the list is not empty.
     */
    private int selectedSecondIndex;
    /**
     * Keyed by String.valueOf(locationId) and holding the selected hint position for that
     * location; a missing key is treated as position 0 everywhere it is read.
     */
    private final HashMap<String, Integer> selectedFirstIndexs = new HashMap<>();
    /**
     * May be null; every call site checks it before use.
     */
    HomeMenuListener listener;
    /**
     * Never null once setMenuItemList has run. It holds the caller's list by reference, and
     * updateInfoBrowserMenu and clearFirstMenu change the hint lists of its elements in place.
     */
    private List<GameLocation> secondItemList = new ArrayList<>();
    private LinearLayout mFirstMenuContainer;
    private View divider;
    /**
     * Tracks whether mFirstMenuContainer is shown. It keeps setFirstMenuVisibility from animating
     * twice and decides what getVisibleFirstMenuHeight returns.
     */
    private boolean isFirstMenuVisible = true;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("GameplayMenuFragment", "onCreateView ==>");

        final View rootView = inflater.inflate(R.layout.fragment_sliding_info_menu, container, false);

        // initialize
        mFirstMenu = rootView.findViewById(R.id.new_gameplay_first_menu);
        mSecondMenu = rootView.findViewById(R.id.new_gameplay_second_menu);
        mFirstMenuContainer = rootView.findViewById(R.id.new_gameplay_first_menu_container);
        divider = rootView.findViewById(R.id.divider);
        // Must come after the four views are looked up, because it sets adapters on both menus and
        // changes the visibility of the container and divider.
        setupDisplayMenu();

        return rootView;
    }

    /**
     * Acts only when the requested state differs from isFirstMenuVisible, so calling with true
     * twice animates once. The divider and the flag change at once, while onMenuHeightChanged
     * fires only from the animation's end callback.
     */
    public void setFirstMenuVisibility(boolean visible) {
        if (visible && !isFirstMenuVisible) {
            new ECAnimation().expand(mFirstMenuContainer, new ECAnimation.ECAnimationListener() {
                @Override
                public void onPreAnimation() {

                }

                @Override
                public void onAfterAnimation() {
                    if (listener != null) {
                        listener.onMenuHeightChanged();
                    }
                }
            });
            divider.setVisibility(View.VISIBLE);
            isFirstMenuVisible = true;
        } else if (!visible && isFirstMenuVisible) {
            new ECAnimation().collapse(mFirstMenuContainer, new ECAnimation.ECAnimationListener() {
                @Override
                public void onPreAnimation() {

                }

                @Override
                public void onAfterAnimation() {
                    if (listener != null) {
                        listener.onMenuHeightChanged();
                    }
                }
            });
            divider.setVisibility(View.INVISIBLE);
            isFirstMenuVisible = false;
        }
    }

    /**
     * Attaches both adapters and click forwarders, decides from the current list whether the first
     * menu starts shown, then reports the selected location and hint to the listener.
     */
    public void setupDisplayMenu() {

        mSecondMenuAdapter = new SecondMenuController(getActivity());
        mSecondMenu.setAdapter(mSecondMenuAdapter);
        mSecondMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSecondListItemSelected(position);
                }
            }
        });

        mFirstMenuAdapter = new FirstMenuController(getActivity());
        mFirstMenu.setAdapter(mFirstMenuAdapter);
        mFirstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onFirstListItemSelected(position);
                }
            }
        });

        // the first menu is hidden for QR, beacon list and info code locations
        boolean showFirstMenu = false;
        // Only the first location is checked. Besides not having one of the three excluded keys,
        // it needs at least two hints, so a location with exactly one hint also leaves the menu
        // hidden.
        if (secondItemList.size() > 0) {
            GameLocation gamePlayModel = secondItemList.get(0);
            if (gamePlayModel.settingKey != null && (gamePlayModel.settingKey.equals(Globals.CONFIG_SCAN_QR_CODE)
                    || gamePlayModel.settingKey.equals(Globals.CONFIG_BEACON_LIST)
                    || gamePlayModel.settingKey.equals(Globals.CONFIG_INFO_CODE))) {
            } else if (gamePlayModel.getHintList().size() > 1) {
                showFirstMenu = true;
            }
        }

        if (showFirstMenu) {
            mFirstMenuContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            isFirstMenuVisible = true;
        } else {
            // GONE takes the container out of the layout, while the divider only becomes INVISIBLE
            // and keeps its space.
            mFirstMenuContainer.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
            isFirstMenuVisible = false;
        }

        // The bounds check covers a selectedSecondIndex left over from a longer list. The hint
        // passed on stays null when the stored index falls outside that location's hint list.
        if (listener != null && selectedSecondIndex < secondItemList.size()) {
            GameLocation model = secondItemList.get(selectedSecondIndex);
            int firstIndex = 0;
            if (this.selectedFirstIndexs.containsKey(String.valueOf(model.getLocationId()))) {
                firstIndex = this.selectedFirstIndexs.get(String.valueOf(model.getLocationId()));
            }

            Hint firstModel = null;
            if (firstIndex >= 0 && firstIndex < model.getHintList().size()) {
                firstModel = model.getHintList().get(firstIndex);
            }
            listener.onUpdateTitleAndBackground(model, firstModel);
        }
    }


    public interface HomeMenuListener {

        void onFirstListItemSelected(int position);

        void onSecondListItemSelected(int position);

        void onMenuHeightChanged();

        void onUpdateTitleAndBackground(GameLocation model, Hint secondModel);

    }

    public void setMenuListener(HomeMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The list is not copied, and the adapters are not notified here; the new entries show on
     * their next redraw or the next setupDisplayMenu. A selection past the end of a shorter list
     * goes back to the first entry.
     */
    public void setMenuItemList(List<GameLocation> playModelList) {
        this.secondItemList = playModelList;
        if (this.secondItemList == null) {
            this.secondItemList = new ArrayList<>();
        }
        if (selectedSecondIndex >= this.secondItemList.size()) {
            selectedSecondIndex = 0;
        }
    }

    /**
     * Every location whose settingKey is "infospot" gets a fresh copy of the given model's hints.
     * Its selected hint is reset to 0, and the first hint is reported when there is one. The copy
     * keeps later changes to the model's own list out of the menu.
     */
    public void updateInfoBrowserMenu(GameLocation model) {
        for (GameLocation secondModel : secondItemList) {
            if (secondModel.settingKey != null && secondModel.settingKey.equals("infospot")) {
                ArrayList<Hint> newFirstModelList = new ArrayList<>();
                newFirstModelList.addAll(model.getHintList());
                secondModel.setHintList(newFirstModelList);

                // Resets to 0 because the old index may not exist in the new hint list.
                selectedFirstIndexs.put(String.valueOf(secondModel.getLocationId()), 0);

                if (mFirstMenuAdapter != null) mFirstMenuAdapter.notifyDataSetChanged();

                if (listener != null && secondModel.getHintList().size() > 0) {
                    listener.onUpdateTitleAndBackground(secondModel, secondModel.getHintList().get(0));
                }
            }
        }

    }

    /**
     * Empties the hint lists of "infospot" locations in place. Their entries in
     * selectedFirstIndexs are left as they were, so a later read may find an index past the end,
     * which the bounds checks turn into a null hint.
     */
    public void clearFirstMenu() {
        for (GameLocation secondModel : secondItemList) {
            if (secondModel.settingKey != null && secondModel.settingKey.equals("infospot")) {
                secondModel.getHintList().clear();
                if (mFirstMenuAdapter != null) mFirstMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns early when the index is unchanged, so repeating a selection sends no update. i is
     * not bounds checked, so it must be a valid index into secondItemList.
     */
    public void setSelectedItemInSecondMenu(int i) {
        if (this.selectedSecondIndex == i) {
            return;
        }
        this.selectedSecondIndex = i;

        // Invalidating the second menu redraws every icon so the highlight moves. The first menu
        // is refreshed because its count and items now come from the newly selected location.
        mSecondMenuAdapter.notifyDataSetInvalidated();
        mFirstMenuAdapter.notifyDataSetChanged();
        if (listener != null) {
            GameLocation model = secondItemList.get(i);
            int firstIndex = 0;
            if (this.selectedFirstIndexs.containsKey(String.valueOf(model.getLocationId()))) {
                firstIndex = this.selectedFirstIndexs.get(String.valueOf(model.getLocationId()));
            }

            Hint firstModel = null;
            if (firstIndex >= 0 && firstIndex < model.getHintList().size()) {
                firstModel = model.getHintList().get(firstIndex);
            }
            listener.onUpdateTitleAndBackground(model, firstModel);
        }
    }

    public void setSelectedItemInFirstMenu(GameLocation secondModel, int position) {
        // The position is stored before redrawing, because FirstMenuController reads it from this
        // map to place the highlight.
        selectedFirstIndexs.put(String.valueOf(secondModel.getLocationId()), position);

        // Passes position - 2 as the target and position as the offset, so position 5 gives target
        // 3 and offset 5.
        mFirstMenu.smoothScrollToPositionFromOffset(position - 2, position);

        mFirstMenuAdapter.notifyDataSetChanged();
        if (listener != null) {
            Hint firstModel = null;
            if (position >= 0 && position < secondModel.getHintList().size()) {
                firstModel = secondModel.getHintList().get(position);
            }
            listener.onUpdateTitleAndBackground(secondModel, firstModel);
        }
    }

    /**
     * Adapter for the location menu, drawing one icon per entry of secondItemList and highlighting
     * the entry at selectedSecondIndex.
     */
    private class SecondMenuController extends BaseAdapter {

        private class ViewHolder {
            public ImageView image;
            public ImageView ivSelectedIndicator;
        }

        // change image and background colour if position selected
        private void toggleBackgroundLayout(ImageView ivSelectedIndicator, ImageView imageView,
                                            int position) {
            // Both branches set the tint and the indicator, since recycled views still carry the
            // state of the item they last showed.
            if (position == selectedSecondIndex) {
                imageView.setColorFilter(Color.parseColor("#FFFFFF")); // white
                ivSelectedIndicator.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(), R.drawable.menu_item_active, null));
            } else {
                imageView.setColorFilter(Color.parseColor("#808080")); // grey
                ivSelectedIndicator.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(), R.drawable.menu_item_inactive, null));
            }
        }

        private final Context mContext;

        public SecondMenuController(Context context) {
            mContext = context;
        }


        @Override
        public int getCount() {
            return secondItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return secondItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listeners use the position instead.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates the row once and caches its two image views in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_dynamic_gameplay_indicator, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.image = convertView.findViewById(R.id.imgv);
                viewHolder.ivSelectedIndicator = convertView.findViewById(R.id.iv_selected_indicator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            GameLocation model = secondItemList.get(position);
            model.setIconForImage(viewHolder.image, mContext);

            // selected layout
            toggleBackgroundLayout(viewHolder.ivSelectedIndicator, viewHolder.image, position);

            return convertView;
        }
    }

    /**
     * Adapter for the hints of the currently selected location; its content changes whenever
     * selectedSecondIndex does.
     */
    private class FirstMenuController extends BaseAdapter {

        private class ViewHolder {
            public ImageView image;
            public ImageView ivSelectedIndicator;
        }

        // change image and background colour if position selected
        private void toggleBackgroundLayout(ImageView ivSelectedIndicator, ImageView imageView,
                                            int position) {

            // Reads the selected location on every call, and takes its hint index from
            // selectedFirstIndexs, defaulting to 0, so the highlight follows
            // setSelectedItemInFirstMenu.
            GameLocation secondModel = secondItemList.get(selectedSecondIndex);

            int firstIndex = 0;
            if (selectedFirstIndexs.containsKey(String.valueOf(secondModel.getLocationId()))) {
                firstIndex = selectedFirstIndexs.get(String.valueOf(secondModel.getLocationId()));
            }
            if (position == firstIndex) {
                imageView.setColorFilter(Color.parseColor("#FFFFFF")); // white
                ivSelectedIndicator.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(), R.drawable.menu_item_active, null));
            } else {
                imageView.setColorFilter(Color.parseColor("#808080")); // grey
                ivSelectedIndicator.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(), R.drawable.menu_item_inactive, null));
            }
        }

        private final Context mContext;

        public FirstMenuController(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // An empty location list yields 0 rows, so getView is never asked to index into it.
            if (secondItemList.size() < 1) {
                return 0;
            } else {
                return secondItemList.get(selectedSecondIndex).getHintList().size();
            }
        }

        @Override
        public Object getItem(int position) {
            return secondItemList.get(selectedSecondIndex).getHintList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_dynamic_gameplay_indicator, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.image = convertView.findViewById(R.id.imgv);
                viewHolder.ivSelectedIndicator = convertView.findViewById(R.id.iv_selected_indicator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            GameLocation secondModel = secondItemList.get(selectedSecondIndex);
            Hint firstModel = secondModel.getHintList().get(position);
            // The icon depends on the location's settingKey. "infospot" uses the hint's type icon,
            // "collection" and "maps" also pass the position, and any other key or null uses the
            // plain icon.
            if (secondModel.settingKey != null && secondModel.settingKey.equals("infospot")) {
                firstModel.setIconTypeForImage(viewHolder.image, mContext);
            } else if (secondModel.settingKey != null && (secondModel.settingKey.equals("collection") || secondModel.settingKey.equals(Globals.CONFIG_MAPS))) {
                firstModel.setIconForImage(viewHolder.image, mContext, position);
            } else {
                firstModel.setIconForImage(viewHolder.image, mContext);
            }


            // selected layout
            toggleBackgroundLayout(viewHolder.ivSelectedIndicator, viewHolder.image, position);

            return convertView;
        }
    }

    /**
     * Returns the divider's Y position within its parent while the first menu counts as visible,
     * and -1 otherwise. Because setFirstMenuVisibility flips the flag before its animation runs, a
     * collapse returns -1 at once.
     */
    public float getVisibleFirstMenuHeight() {
        if (isFirstMenuVisible) return divider.getY();
        else return -1;
    }
}
