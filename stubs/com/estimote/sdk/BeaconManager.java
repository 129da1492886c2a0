/*
 * Stand-in for the beacon SDK's BeaconManager. A Bluetooth radio is a device, so this one plays it:
 * the host says which beacons are in range (setBeaconsInRange), and every manager that ranges
 * reports, on the main thread, a round with those of them that its region matches - at the start of
 * ranging and whenever the beacons in range change.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconManager {
    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private static volatile List<Beacon> beaconsInRange = Collections.emptyList();
    private static final Map<BeaconManager, Region> ranging = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RangingListener rangingListener;
    private boolean connected;

    public BeaconManager(Context context) {
    }

    /** The host's side: the beacons that the radio now sees. */
    public static void setBeaconsInRange(List<Beacon> beacons) {
        beaconsInRange = new ArrayList<>(beacons);
        for (Map.Entry<BeaconManager, Region> entry : ranging.entrySet()) {
            entry.getKey().reportRound(entry.getValue());
        }
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        connected = true;
        handler.post(callback::onServiceReady);
    }

    public void startRanging(Region region) {
        if (!connected) throw new IllegalStateException("BeaconManager is not connected");
        ranging.put(this, region);
        reportRound(region);
    }

    public void stopRanging(Region region) {
        ranging.remove(this);
    }

    public void disconnect() {
        ranging.remove(this);
        connected = false;
    }

    private void reportRound(final Region region) {
        final List<Beacon> seen = new ArrayList<>();
        for (Beacon beacon : beaconsInRange) {
            if (region.matches(beacon)) seen.add(beacon);
        }
        handler.post(() -> {
            if (rangingListener != null && ranging.get(this) == region) {
                rangingListener.onBeaconsDiscovered(region, seen);
            }
        });
    }
}
