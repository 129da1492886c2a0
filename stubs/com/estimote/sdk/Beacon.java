/*
 * Stand-in for the beacon SDK's Beacon (the SDK is not served here): one Bluetooth beacon as a
 * ranging round reports it, identified by proximity UUID, major and minor.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
