/*
 * Shows the organization's info-spot collections as a list and reports a tapped collection to
 * CollectionListListener. The list is rebuilt on every onResume from the shared Organization
 * instance. selectedIndex, set on each tap, tells the adapter which row to highlight, and
 * notifyDataSetChanged redraws the rows so the highlight moves.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.Utility;

import java.util.List;
import java.util.Objects;

public class CollectionListWidgetFragment extends Fragment {

    public interface CollectionListListener {
        void collectionSelected(Game collection);
    }

    private CollectionListListener listener;
    private final Organization myOrg = Organization.getInstance();
    CollectionListController adapter;
    /**
     * -1 matches no row, so nothing is highlighted until the first tap; the adapter reads it each
     * time it draws a row.
     */
    public int selectedIndex = -1;


    public CollectionListWidgetFragment() {

    }

    /**
     * With the no-argument constructor the listener stays null, and taps only move the highlight.
     */
    public CollectionListWidgetFragment(CollectionListListener _listener) {
        listener = _listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getView is null when the fragment has no view, and then nothing is set up.
        View view = getView();
        if (view != null) {
            // Any exception during setup, such as requireNonNull on a missing activity, is printed
            // and setup stops at that step.
            try {
                ListView mListView = view.findViewById(R.id.lv_collections);
                mListView.setDivider(null); // Remove divider
                mListView.setDividerHeight(0);

                // A new adapter on each resume picks up changes to infoSpotCollections; it keeps a
                // reference to that list, not a copy.
                adapter = new CollectionListController(Objects.requireNonNull(getActivity()), myOrg.infoSpotCollections);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(itemClickListener);
                Utility.setListViewHeightBasedOnChildren(mListView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes infoSpotCollections directly, because the adapter was
            // built on that same list.
            selectedIndex = position;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(listener != null) {
                listener.collectionSelected(myOrg.infoSpotCollections.get(position));
            }
        }
    };

    /**
     * Rows for the organization's collections, each with its title, description, icon and a
     * background that marks the selected row.
     */
    private class CollectionListController extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<Game> mList;

        public CollectionListController(Context context, List<Game> list) {

            mList = list;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView mTextViewTitle;
            TextView mTextViewDescription;
            ImageView ivIcon;
            RelativeLayout rlBackground;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Reuses the beacon row layout, which also provides rl_background for the
                // selection color.
                convertView = mInflater.inflate(R.layout.beacon_list_item, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.mTextViewTitle = convertView.findViewById(R.id.tv_title);
                holder.mTextViewDescription = convertView.findViewById(R.id.tv_desc);
                holder.rlBackground = convertView.findViewById(R.id.rl_background);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Game collection = mList.get(i);
            holder.mTextViewTitle.setText(collection.strGameName);
            holder.mTextViewDescription.setText(collection.strDescription);

            // The Game sets its own icon, using the fragment's activity as context.
            collection.setIconForImage(holder.ivIcon, getActivity());

            // Highlight the selected collection
            if(i == selectedIndex) {
                // Both branches set the icon tint and the background, so a recycled row never
                // keeps another row's highlight.
                holder.ivIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                holder.rlBackground.setBackgroundColor(Color.parseColor("#82D0F5"));
            }
            else {
                holder.ivIcon.setColorFilter(Color.parseColor("#82D0F5"));
                holder.rlBackground.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }

            return convertView;
        }
    }
}
