package com.garlenix.android.tmt.rtt;

import android.location.Location;

/**
 * Plain copy of a fix as it is published to and read back from the sharing server. The no-arg
 * constructor leaves every field 0 or null, for the JSON reader.
 */
public class ShareLocation {

    private String provider;
    private long time;
    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    private float speed;

    public ShareLocation() {
        super();
    }

    public ShareLocation(Location location) {
        provider = location.getProvider();
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        speed = location.getSpeed();
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }
}
