/*
 * Lists every location from the organization's info-spot collections in one alphabetically sorted,
 * searchable list. On each resume the locations are gathered from the shared Organization
 * instance, given a sort key and sorted, and the adapter is attached or refreshed. Typing in the
 * search box runs a Filter that matches the text against names and descriptions, and its result
 * replaces the list the adapter reads. Tapping a row passes that row's location to the page
 * listener.
 */
package com.fendenex.ungallery.home.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.PageFragment;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Organization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class InfoSearchWidgetFragment extends Fragment {
    private EditText etSearch;
    private ListView mListView;

    private CollectionListController listController;
    /**
     * Full set of locations that the filter searches.
     */
    private List<GameLocation> infoSpots = new ArrayList<>();
    /**
     * List the adapter reads. Right after extractInfospotList it is the same object as infoSpots;
     * a non-blank search replaces it with a new, narrower list.
     */
    private List<GameLocation> displayInfoSpots = new ArrayList<>();
    private final Organization myOrganization;
    PageFragment.PageListener listener;

    {
        // Set in the instance initializer, before either constructor body runs, from the
        // Organization singleton.
        myOrganization = Organization.getInstance();
    }

    public InfoSearchWidgetFragment() {

    }

    @SuppressLint("ValidFragment")
    public InfoSearchWidgetFragment(PageFragment.PageListener listener) {
        // Without this constructor the listener stays null and row taps do nothing.
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_info_search, container, false);

        etSearch = rootView.findViewById(R.id.et_search);
        mListView = rootView.findViewById(R.id.lv_infospot);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes displayInfoSpots, so while a search is active the tapped row's
                // location in the filtered list is sent.
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    if (listener != null)
                        listener.onInfoSpotSelected(listController.getItem(position));
                });
            }
        });

        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (listController != null) {
                    // Newlines are removed before filtering. Filtering only starts once the
                    // adapter exists, which is after the first resume.
                    listController.getFilter().filter(etSearch.getText().toString().replaceAll("\n", ""));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        extractInfospotList();
    }

    private void extractInfospotList() {
        // Clears whatever list displayInfoSpots points to at that moment; after a search that is
        // the filter's result list, not the earlier full list.
        displayInfoSpots.clear();
        for (Game myCollection : myOrganization.infoSpotCollections) {
            List<GameLocation> locationList = myCollection.getLocationList();
            for (GameLocation location : locationList) {
                // compareString is written onto the location object itself and serves as the sort
                // key below.
                location.compareString = location.getName().replaceAll("[-+.^:,]\" ", "");
                displayInfoSpots.add(location);
            }
        }
        // Case-insensitive order by sort key; for example "apple" sorts before "Banana".
        Collections.sort(displayInfoSpots, new Comparator<GameLocation>() {
            public int compare(GameLocation item1, GameLocation item2)
            {
                return item1.compareString.compareToIgnoreCase(item2.compareString);
            }
        });

        // Both fields now name the same list, so the full set shows until a search narrows it.
        infoSpots = displayInfoSpots;
        // The adapter is created on the first resume only; later resumes reattach it and redraw.
        if (listController == null) {
            listController = new CollectionListController(Objects.requireNonNull(getActivity()));
            mListView.setAdapter(listController);
        } else {
            mListView.setAdapter(listController);
            listController.notifyDataSetChanged();
        }
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null, empty or whitespace-only constraint returns infoSpots itself, so clearing
            // the search shows the full list again.
            if (constraint != null && constraint.length() > 0) {
                if (constraint.toString().trim().length() > 0) {
                    ArrayList<GameLocation> filterList = new ArrayList<GameLocation>();
                    // The keyword is trimmed and upper-cased, and names and descriptions are
                    // upper-cased too, giving a case-insensitive substring match: " art " becomes
                    // "ART" and matches "Modern Art Hall".
                    String strKeyword = constraint.toString().toUpperCase().trim();
                    for (int i = 0; i < infoSpots.size(); i++) {
                        if ((infoSpots.get(i).getName().toUpperCase()).contains(strKeyword) || (infoSpots.get(i).getStrDesc().toUpperCase()).contains(strKeyword)) {
                            filterList.add(infoSpots.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = infoSpots.size();
                    results.values = infoSpots;
                }
            } else {
                results.count = infoSpots.size();
                results.values = infoSpots;
            }
            return results;
        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The cast holds because performFiltering always stores either infoSpots or a new
            // ArrayList of GameLocation.
            displayInfoSpots = (ArrayList<GameLocation>) results.values;
            listController.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer displayInfoSpots on every call, so replacing that field and notifying is
     * enough to change the rows.
     */
    private class CollectionListController extends BaseAdapter implements Filterable {
        private final LayoutInflater mInflater;
        private ValueFilter valueFilter;

        public CollectionListController(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return displayInfoSpots.size();
        }

        public GameLocation getItem(int position) {
            return displayInfoSpots.get(position);
        }

        /**
         * Every row reports id 0, so item ids do not tell rows apart.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.beacon_list_item, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.mTextViewTitle = convertView.findViewById(R.id.tv_title);
                holder.mTextViewDescription = convertView.findViewById(R.id.tv_desc);
                holder.rlBackground = convertView.findViewById(R.id.rl_background);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GameLocation location = displayInfoSpots.get(position);
            String name = location.getName();
            String description = location.getStrDesc();
            holder.mTextViewTitle.setText(name);
            holder.mTextViewDescription.setText(description);
            location.setIconForImage(holder.ivIcon, getActivity());
            // Every row gets the same unselected colours; this list has no selection highlight.
            holder.ivIcon.setColorFilter(Color.parseColor("#82D0F5"));
            holder.rlBackground.setBackgroundColor(Color.parseColor("#F0F0F0"));

            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView mTextViewTitle, mTextViewDescription;
            RelativeLayout rlBackground;

            ViewHolder() {
                //empty constructor
            }
        }

        @Override
        public Filter getFilter() {
            // Created once per adapter and reused for every keystroke.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }
    }
}
