/*
 * Shows one hint's location as a marker on a Google map inside this fragment. The map object
 * arrives through onMapReady and is kept in a field. setUpMap then applies padding, the
 * my-location layer, the tile layer and the hint marker, and onResume repeats that setup only once
 * a map is held. updateNewLocation swaps in another hint later and clears the map first, so it
 * needs onMapReady to have run. The root view is cached across view recreations, and a
 * SupportMapFragment is placed in the map container when none is there and asked for the map.
 */
package com.fendenex.ungallery.home.widgets;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.utility.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

public class GlobalMapWidgetFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady delivers the map; setUpMapIfNeeded checks for that, but
     * updateNewLocation and setUpMap dereference it directly.
     */
    private GoogleMap map;
    /**
     * Hint whose geoPoint is drawn; when it or its geoPoint is null, no marker is added.
     */
    private Hint mHint;

    // Root view of this fragment, reused across view recreations
    private View mView;

    //Constructor
    public GlobalMapWidgetFragment() {
    }


    @SuppressLint("ValidFragment")
    public GlobalMapWidgetFragment(Hint hint) {
        this.mHint = hint;
    }

    /**
     * The hint is stored before the null checks, so a later setUpMap on resume or onMapReady
     * draws the same value. With a null hint or geoPoint the map is left empty after clear.
     */
    public void updateNewLocation(Hint hint) {
        mHint = hint;
        if (map == null) return;
        map.clear();
        if (mHint == null) return;
        if (mHint.geoPoint == null) return;
        Marker myMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(mHint.geoPoint.getLatitude(), mHint.geoPoint.getLongitude()))
                .title(mHint.getStrName()));
        myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red_bl));
        myMarker.showInfoWindow();
        // The camera jumps to the point first and the zoom to level 10 is then animated, so the
        // marker stays centred while zooming.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mHint.geoPoint.getLatitude(), mHint.geoPoint.getLongitude())));
        map.animateCamera(CameraUpdateFactory.zoomTo(10));
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned; attaching it while still parented throws IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
        try {
            // Inflate the layout for this fragment
            mView = inflater.inflate(R.layout.fragment_info_waypoint_map, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view and return it as it is */
        }
        return mView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_info_waypoint_mapview);
        // A fragment is added to the map container only when none with that id is found, so
        // repeated activity creation does not stack fragments there.
        if (fragment == null) {
            fragment = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.fragment_info_waypoint_mapview, fragment).commit();
        }
        ((SupportMapFragment) fragment).getMapAsync(this);
    }

    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Before onMapReady the field is null and setup is left to that callback; afterwards each
     * resume reapplies it.
     */
    private void setUpMapIfNeeded() {
        if (map != null) {
            setUpMap();
        }
    }

    @Override
    public void onMapReady(GoogleMap tmpMap) {
        map = tmpMap;
        setUpMap();
    }

    @SuppressLint("MissingPermission")
    private void setUpMap() {
        // Pads the map's top by 50 dp converted to pixels; requireNonNull throws if the fragment
        // is no longer attached to an activity.
        map.setPadding(0, Utility.dpToPx(Objects.requireNonNull(getActivity()), 50), 0, 0);

        // The my-location layer is enabled only when coarse location permission has been granted;
        // otherwise it is left as it was.
        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        Utility.setMapTileLayerIfNeeded(map);
        // Marker drawing mirrors updateNewLocation and returns early when the hint has no
        // geoPoint.
        if (mHint != null) {
            if (mHint.geoPoint == null) return;
            Marker myMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(mHint.geoPoint.getLatitude(), mHint.geoPoint.getLongitude()))
                    .title(mHint.getStrName()));
            myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red_bl));
            myMarker.showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mHint.geoPoint.getLatitude(), mHint.geoPoint.getLongitude())));
            map.animateCamera(CameraUpdateFactory.zoomTo(10));
        }
    }
}
