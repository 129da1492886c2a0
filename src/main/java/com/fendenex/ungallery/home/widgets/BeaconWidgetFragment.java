/*
 * Lists nearby beacons as info spots. The beacon SDK's ranging callback passes each scan's beacons
 * here. Names for beacons not seen before are fetched from the server in one POST, and only
 * beacons that have a name are shown. Beacons are keyed as "major.minor", and namesForBeacons
 * keeps each fetched entry, so beacons already named need no new request. The host starts scanning
 * through startScanningBeacons; onPause stops it and onResume starts it again. Tapping a row
 * fetches that beacon's waypoint and passes it to PageListener.onInfoSpotSelected.
 */
package com.fendenex.ungallery.home.widgets;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.SystemRequirementsChecker;
import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.PageFragment;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.model.RelatedInfoData;
import com.fendenex.ungallery.model.ServerResponse;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.ParseUtil;
import com.fendenex.ungallery.utility.ServerRequest;
import com.fendenex.ungallery.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconWidgetFragment extends Fragment {

    private TextView tvListText;
    private ListView mListView;

    /**
     * Beacon key mapped to a JSON object with name, desc and icon.url, as the row adapter reads
     * them; entries are only ever added, so a present key means the beacon is named.
     */
    JSONObject namesForBeacons = new JSONObject();
    /**
     * Rebuilt on each showBeaconList call from the scanned beacons that have a name entry.
     */
    List<Beacon> currentReadingBeacons = new ArrayList<>();

    PageFragment.PageListener listener;

    public BeaconWidgetFragment()
    {

    }

    public BeaconWidgetFragment(PageFragment.PageListener _listener)
    {
        listener = _listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_widget_beacons, container, false);

        tvListText = root.findViewById(R.id.tv_beacon_text);
        mListView = root.findViewById(R.id.lv_beacon_list);
        mListView.setDivider(null); // Remove divider
        mListView.setDividerHeight(0);

        // The manager is created here, so startScanningBeacons, onPause and onDestroy all rely on
        // onCreateView having run first.
        beaconManager = new BeaconManager(Objects.requireNonNull(getActivity()));
        // Each ranging round delivers the beacons currently seen, which may be none, to
        // loadDataForBeacons.
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                loadDataForBeacons(beacons);
            }
        });

        Organization org = Organization.getInstance();
        // Ranging is limited to the UUID of the organization's first beacon; UUID.fromString
        // throws IllegalArgumentException if that string is not a valid UUID. With no beacons
        // configured, all three identifiers are null.
        if(org.beacons != null && org.beacons.size() > 0) {
            region = new Region("ranged region", UUID.fromString(org.beacons.get(0).uuid), null, null);
        }
        else {
            region = new Region("ranged region", null, null, null);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ranging restarts only if isScanning is still true at resume time.
        if(isScanning) {
            startScanningBeacons();
        }
    }

    private BeaconManager beaconManager;
    private Region region;
    /**
     * Set to true only inside onServiceReady, after ranging has begun; cleared by
     * stopScanningBeacons.
     */
    private boolean isScanning = false;

    /**
     * Ranging stops while paused, but isScanning keeps its value, so onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        beaconManager.stopRanging(region);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Releases the service connection that startScanningBeacons opened.
        beaconManager.disconnect();
    }

    /**
     * Ranging begins asynchronously once the service is ready, so isScanning stays false until the
     * callback runs.
     */
    public void startScanningBeacons() {
        // Make sure BLE is available and enabled
        SystemRequirementsChecker.checkWithDefaultDialogs(Objects.requireNonNull(getActivity()));

        // Start ranging once the beacon service is ready
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                beaconManager.startRanging(region);
                isScanning = true;
            }
        });
    }

    public void stopScanningBeacons() {
        // Clears isScanning immediately, whether or not the service ever became ready.
        beaconManager.stopRanging(region);
        isScanning = false;
    }

    /**
     * Prevents overlapping name requests: while one POST is in flight, later scans that still have
     * unnamed beacons send nothing and leave the list unchanged.
     */
    private boolean isLoading = false;
    private void loadDataForBeacons(List<Beacon> beacons) {

        // An empty scan hides the list and shows the no-infospot text.
        if(beacons.size() == 0) {
            showEmptyList();
            return;
        }

        // Collects only keys with no cached entry; e.g. scanning 1.2 and 1.3 when 1.2 is already
        // cached sends ["1.3"].
        JSONArray arr = new JSONArray();
        for (Beacon beacon : beacons) {
            String key = keyOfBeacon(beacon);
            JSONObject name = namesForBeacons.optJSONObject(key);
            if(name == null) {
                arr.put(key);
            }
        }

        // Every scanned beacon is already named, so the list is redrawn from the cache without a
        // request.
        if(arr.length() < 1) {
            showBeaconList(beacons);
            return;
        }

        if(!isLoading) {
            isLoading = true;
            ServerRequest request = new ServerRequest(getActivity());
            String url = Globals.INFO_FOR_BEACON_PATH;
            request.RequestPost(url, arr, new ServerRequest.ServerRequestListener() {
                @Override
                public void onPreExecuteRequest() {
                }

                @Override
                public void onRequestCompleted(ServerResponse response) {
                    // Only status code 1 merges names and redraws; any other code leaves the list
                    // as it was, but isLoading is still cleared so the next scan can retry.
                    if (response.getStatus().getCode() == 1) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getStrJsonResponse());

                            // A missing or non-object "beacons" field adds nothing; each key under
                            // it is copied into the cache and replaces any earlier entry for that
                            // key.
                            if(jsonObj.optJSONObject("beacons") != null) {
                                JSONObject beaconsDict = jsonObj.getJSONObject("beacons");
                                Iterator<String> iter = beaconsDict.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    namesForBeacons.put(key, beaconsDict.get(key));
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is logged, and the list is still redrawn from
                            // whatever names are cached.
                            Log.e("grim", "Error parsing data " + e.toString());
                        }

                        // Nothing is redrawn once the fragment has left its activity.
                        Utility.runOnUiThread(getActivity(), () -> {
                            // Redraws with the beacons of the scan that started this request,
                            // not any later scan.
                            showBeaconList(beacons);
                        });
                    }
                    isLoading = false;
                }
            });
        }
    }

    private void showBeaconList(List<Beacon> beacons) {
        // Beacons the server has not named are left out until a later fetch adds their key.
        currentReadingBeacons = new ArrayList<>();
        for (Beacon b : beacons) {
            JSONObject dic = namesForBeacons.optJSONObject(keyOfBeacon(b));
            if (dic != null) {
                currentReadingBeacons.add(b);
            }
        }

        if (currentReadingBeacons.size() > 0) {
            tvListText.setVisibility(View.GONE);
            mListView.setVisibility((View.VISIBLE));

            if(getActivity() == null)
                return;

            BeaconListController adapter = new BeaconListController(getActivity(), currentReadingBeacons);
            mListView.setAdapter(adapter);
            Utility.setListViewHeightBasedOnChildren(mListView);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Object item = mListView.getAdapter().getItem(i);
                    if(item instanceof Beacon) {
                        // A tap requests that beacon's waypoint by its major.minor key.
                        getInfoWaypointWithBeacon(keyOfBeacon((Beacon)item));
                    }
                }
            });
        } else {
            showEmptyList();
        }
    }

    /**
     * Builds a GameLocation from one response: its own fields come from the location parser, and
     * its related info from the game and organization parsed out of the same JSON. The result is
     * handed to the listener on the UI thread. A non-1 status or a JSONException produces no
     * callback.
     */
    private void getInfoWaypointWithBeacon(String beaconKey) {
        ServerRequest request = new ServerRequest(getActivity());
        String url = Globals.INFO_BEACON_LOAD_PATH + beaconKey;
        request.RequestGet(url, new ServerRequest.ServerRequestListener() {
            @Override
            public void onPreExecuteRequest() {
            }

            @Override
            public void onRequestCompleted(ServerResponse response) {
                if (response.getStatus().getCode() == 1) {
                    try {
                        JSONObject jsonGame = new JSONObject(response.getStrJsonResponse());
                        GameLocation page = new GameLocation();
                        page.setGameLocation(ParseUtil.parseGameLocationFromJSON(jsonGame));
                        Game collection = ParseUtil.parseGameFromJSON(jsonGame);
                        Organization organization = ParseUtil.parseOrganizationFromJSON(jsonGame);
                        page.relatedInfoData = new RelatedInfoData();
                        page.relatedInfoData.setData(collection, organization);
                        Utility.runOnUiThread(getActivity(), () -> {
                            if(listener != null) {
                                listener.onInfoSpotSelected(page);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shared key for the cache, the POST body and the waypoint URL; e.g. major 100 and minor 7
     * give "100.7".
     */
    private String keyOfBeacon(Beacon beacon) {
        return beacon.getMajor() + "." + beacon.getMinor();
    }

    private void showEmptyList() {
        // Posted to the UI thread so callers need not be on it.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            mListView.setVisibility((View.GONE));
            tvListText.setVisibility(View.VISIBLE);
            tvListText.setText(R.string.NO_NEARBY_INFOSPOT);
        });
    }

    /**
     * One row per named beacon, showing the name, description and tinted icon from its cache
     * entry.
     */
    private class BeaconListController extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<Beacon> mList;
        private final Context mContext;

        public BeaconListController(Context context, List<Beacon> list) {

            mContext = context;
            mList = list;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // Row ids are not used; every row reports 0.
            return 0;
        }

        class ViewHolder {
            TextView mTextViewTitle;
            TextView mTextViewDescription;
            ImageView ivIcon;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only for newly inflated rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.beacon_list_item, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.mTextViewTitle = convertView.findViewById(R.id.tv_title);
                holder.mTextViewDescription = convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Beacon beacon = mList.get(i);
            try {
                // getJSONObject and getString throw if a field is missing, which stops filling at
                // that point: earlier fields are set and later ones keep their recycled or layout
                // values.
                JSONObject dic = namesForBeacons.getJSONObject(keyOfBeacon(beacon));
                String name = dic.getString("name");
                String desc = dic.getString("desc");
                holder.mTextViewTitle.setText(name);
                holder.mTextViewDescription.setText(desc);
                JSONObject icon = dic.getJSONObject("icon");
                String url = icon.getString("url");
                ImageDownloader.download(mContext, url, R.drawable.ic_beacon_task, holder.ivIcon);
                // Tint is set on every draw, so recycled rows keep the same color.
                holder.ivIcon.setColorFilter(Color.parseColor("#82D0F5"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
