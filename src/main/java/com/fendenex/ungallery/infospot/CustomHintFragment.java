/*
 * Lists the data items of one hint, each row showing an icon, a label and either text, a
 * downloaded image or an audio player, depending on the item's type. The hint travels in the
 * fragment arguments, is read back in onCreateView and handed to the adapter. Because the list's
 * height is set from its children, it is recomputed twice. The first pass runs 500 ms after every
 * resume, and the second once every image row has finished loading, which the adapter tracks in a
 * map keyed by data id.
 */
package com.fendenex.ungallery.infospot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.HintData;
import com.fendenex.ungallery.utility.AudioPlayerView;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomHintFragment extends Fragment {

    ListView mListView;

    public CustomHintFragment() {
    }

    /**
     * Stores the hint in the arguments Bundle under "hintData" instead of a field, so the
     * framework can restore it when it recreates the fragment; Hint must therefore be
     * Serializable.
     */
    public CustomHintFragment (Hint hint) {
        Bundle args = new Bundle();
        args.putSerializable("hintData", hint);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_hint, container, false);

        TextView tvHintTitle = rootView.findViewById(R.id.tv_custom_hint_title);
        mListView = rootView.findViewById(R.id.lv_custom_hint);

        Hint hint = null;
        if (getArguments() != null) {
            hint = (Hint) getArguments().getSerializable("hintData");
        }
        // Without a hint, the title stays as laid out and the list gets no adapter.
        if (hint != null) {
            tvHintTitle.setText(hint.getStrName());
            CustomHintListController listController = new CustomHintListController(getActivity(), hint.dataList);
            mListView.setAdapter(listController);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delays the height pass by 500 ms after each resume; mListView is set in onCreateView,
        // which runs before onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.setListViewHeightBasedOnChildren(mListView);
            }
        }, 500);
    }

    private class CustomHintListController extends BaseAdapter {

        private List<HintData> mList;
        private Context mContext;
        /**
         * Maps the data id of each image item (type 1) to whether its load has finished. Items of
         * other types are never entered, and items sharing an id share one entry.
         */
        private HashMap<String, Boolean> dataLoaded = new HashMap<>();
        private final LayoutInflater mInflater;

        public CustomHintListController(Context context, List<HintData> list){
            mContext = context;
            mList = list;
            for (HintData hintData : mList) {
                if (hintData.getType() == HintData.DATA_TYPE_IMAGE) {
                    dataLoaded.put(hintData.dataId, false);
                }
            }
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: a new row is inflated and its child views cached in a
            // tag only when no recycled view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.custom_hint_item, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.mTextViewTitle = convertView.findViewById(R.id.tv_hint_title);
                holder.mTextViewDescription = convertView.findViewById(R.id.tv_hint_desc);
                holder.mImageView = convertView.findViewById(R.id.iv_image_hint);
                holder.rl_hint_audio = convertView.findViewById(R.id.ll_audio_hint);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HintData item = mList.get(position);
            if (item != null) {

                holder.mTextViewTitle.setText(item.def.label + ":");
                holder.mTextViewDescription.setText(item.data);
                ImageDownloader.download(mContext, item.icon.url, R.drawable.ic_infopoint_info_active_bl, holder.ivIcon);
                // Each branch sets the visibility of all three content views, because a recycled
                // row may still show the views of a different type.
                switch (item.getType()) {
                    case HintData.DATA_TYPE_IMAGE:
                        holder.rl_hint_audio.setVisibility(View.GONE);
                        holder.mTextViewDescription.setVisibility(View.GONE);

                        holder.mImageView.setVisibility(View.VISIBLE);
                        // A recycled row drops its earlier image, and a late download for another
                        // item no longer reaches it.
                        holder.mImageView.setImageDrawable(null);
                        holder.mImageView.setTag(item);
                        ImageDownloader.download(mContext, Globals.HINT_DATA_PATH + item.dataId, new ImageDownloader.ImageDownloaderListener() {
                            @Override
                            public void onImageLoaded(Bitmap bmp) {
                                if (holder.mImageView.getTag() == item)
                                    holder.mImageView.setImageBitmap(bmp);
                                // Both success and failure count as finished for the height check;
                                // on failure a fallback image is shown instead.
                                resizeListViewIfNeeded(item.dataId);
                            }

                            @Override
                            public void onLoadingError() {
                                holder.mImageView.setImageResource(R.drawable.ic_hint_image_indicator);
                                resizeListViewIfNeeded(item.dataId);
                            }
                        });
                        break;
                    case HintData.DATA_TYPE_AUDIO:
                        holder.rl_hint_audio.setVisibility(View.VISIBLE);
                        holder.mTextViewDescription.setVisibility(View.GONE);

                        holder.mImageView.setVisibility(View.GONE);
                        AudioPlayerView audioPlayerView = new AudioPlayerView(mContext, Globals.HINT_DATA_PATH + item.dataId, null);
                        // Clears any player left in a recycled row before adding a new one, so
                        // each row holds only one.
                        holder.rl_hint_audio.removeAllViews();
                        holder.rl_hint_audio.addView(audioPlayerView);
                        break;
                    default:
                        holder.rl_hint_audio.setVisibility(View.GONE);
                        holder.mTextViewDescription.setVisibility(View.VISIBLE);

                        holder.mImageView.setVisibility(View.GONE);
                        break;
                }
            }
            return convertView;
        }

        /**
         * Marks one image as loaded and resizes the list only when every tracked image is loaded;
         * repeat calls for the same id return at once. With images A and B, loading A leaves
         * {A:true, B:false} and does nothing, and loading B makes every entry true and triggers
         * the resize. It is only called with type-1 ids, which are the only keys, so get finds an
         * entry.
         */
        private void resizeListViewIfNeeded(String id) {
            if (dataLoaded.get(id)) {
                return;
            }

            dataLoaded.put(id, true);
            boolean readyToResize = true;
            for (Map.Entry<String, Boolean> dataLoadedItem : dataLoaded.entrySet()) {
                readyToResize = readyToResize && (boolean) dataLoadedItem.getValue();
            }
            if (readyToResize) Utility.setListViewHeightBasedOnChildren(mListView);
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView mTextViewTitle;
            TextView mTextViewDescription;
            ImageView mImageView;
            LinearLayout rl_hint_audio;
        }
    }
}
