/*
 * Shows one game's locations as a list with a single highlighted selection and reports taps to a
 * listener. The game travels in the fragment arguments as a Serializable. onCreateView reads it
 * back, and onViewCreated hands it to updateContent, which rebuilds the adapter and click handler
 * while a root view exists. selectedIndex is shared between the click handler, which sets it, and
 * the adapter, which highlights that row; it resets to -1 when a game with a different id is
 * shown.
 */
package com.fendenex.ungallery.home.widgets;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.utility.Utility;

import java.util.Objects;

public class InfoSpotListWidgetFragment extends Fragment {

    private Game collection;
    /**
     * -1 means no row is selected, since list positions start at 0.
     */
    public int selectedIndex = -1;
    /**
     * Set only by the two-argument constructor and not kept in the arguments, so it is null after
     * the no-arg constructor.
     */
    private InfoSpotListListener listener;

    CollectionListController listController;

    public InfoSpotListWidgetFragment() {
        // Empty constructor required for fragment subclasses
    }

    @SuppressLint("ValidFragment")
    public InfoSpotListWidgetFragment(Game collection, InfoSpotListListener listener) {
        super();
        this.listener = listener;
        Bundle args = new Bundle();
        // The constructor does not set the collection field; it stays null until onCreateView
        // reads it back from this bundle.
        args.putSerializable("collectionData", collection);
        setArguments(args);
    }

    /**
     * Reads this.collection before assigning it, so it must already be non-null. onCreateView sets
     * it first and passes the same object, so the ids match and the selection is kept.
     */
    public void updateContent(Game collection) {
        if (this.collection.getGameId() != collection.getGameId())
            selectedIndex = -1;
        this.collection = collection;
        // While onCreateView is still running, getView returns null because the new view has not
        // been returned yet. In that call only the collection is stored.
        View rootView = getView();
        if (rootView != null) {
            ListView mListView = rootView.findViewById(R.id.lv_infospot);

            mListView.setDivider(null);
            mListView.setDividerHeight(0);

            // A new adapter is built on each call; it reads the collection field on every getCount
            // and getView, so the new game shows.
            listController = new CollectionListController(Objects.requireNonNull(getActivity()));
            mListView.setAdapter(listController);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped position and redraws so getView moves the highlight; the
                    // listener then gets the game and the location at that position.
                    selectedIndex = position;
                    if (listController != null) {
                        listController.notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.infospotSelected(InfoSpotListWidgetFragment.this.collection,
                                InfoSpotListWidgetFragment.this.collection.getLocation(position));
                    }
                }
            });
            Utility.setListViewHeightBasedOnChildren(mListView);
        }
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_infospot_list, container, false);
        if (getArguments() != null) {
            collection = (Game) getArguments().getSerializable("collectionData");
            // A missing value falls back to an empty Game so updateContent and the adapter never
            // dereference null.
            if (collection == null) collection = new Game();
            updateContent(collection);
        }
        return rootView;
    }

    /**
     * The root view exists from here on, so updateContent attaches the adapter and click handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (collection != null) updateContent(collection);
    }

    private class CollectionListController extends BaseAdapter {
        private final LayoutInflater mInflater;

        public CollectionListController(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return collection.getLocationList().size();
        }

        public Object getItem(int position) {
            return collection.getLocationList().get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            GameLocation location = collection.getLocationList().get(position);
            String name = location.getName();
            String description = location.getStrDesc();
            holder.mTextViewTitle.setText(name);
            holder.mTextViewDescription.setText(description);
            location.setIconForImage(holder.ivIcon, getActivity());
            // The selected row gets a white icon on a blue background, and every other row a blue
            // icon on light grey. Both colours are set on every bind, so a recycled row never
            // keeps an old highlight.
            if (position == selectedIndex) {
                holder.ivIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                holder.rlBackground.setBackgroundColor(Color.parseColor("#82D0F5"));
            } else {
                holder.ivIcon.setColorFilter(Color.parseColor("#82D0F5"));
                holder.rlBackground.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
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
    }

    /**
     * Receives the current game and the location at the tapped position.
     */
    public interface InfoSpotListListener {
        void infospotSelected(Game collection, GameLocation location);
    }
}
