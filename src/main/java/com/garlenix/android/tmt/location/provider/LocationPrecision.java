/*
 * Holds location-update thresholds read once from Firebase Remote Config in a lazily created
 * singleton, and derives a listener policy from the interval and distance.
 */
package com.garlenix.android.tmt.location.provider;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.service.AbsoluteLocationListenerPolicy;
import com.garlenix.android.tmt.service.LocationListenerPolicy;

public class LocationPrecision {

    private static LocationPrecision instance;
    /**
     * Static, so the context from the first getInstance call serves every later read.
     */
    private static Context mContext;

    private static FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

    private float accuracy;
    private long distance;
    private long interval;
    private LocationListenerPolicy locationListenerPolicy;

    private LocationPrecision() {};

    private LocationPrecision(Context context) {
        this.mContext = context;
        // The values are read only here, so remote config changes after the first getInstance are
        // not seen by this instance.
        initRemoteConfig();
    }


    public static LocationPrecision getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPrecision(context);
        }
        return instance;
    }

    private void initRemoteConfig() {
        this.distance = mRemoteConfig.getLong(mContext.getResources().getString(R.string.app_rc_loc_update_min_distance));
        this.interval = mRemoteConfig.getLong(mContext.getResources().getString(R.string.app_rc_loc_update_min_interval));
        // Accuracy is fetched as a long and widened to float, so it always holds a whole number.
        this.accuracy = mRemoteConfig.getLong(mContext.getResources().getString(R.string.app_rc_loc_update_min_accuracy));

        // Only interval and distance shape the policy; accuracy is exposed separately through
        // getAccuracy.
        this.locationListenerPolicy = new AbsoluteLocationListenerPolicy(this.interval, this.distance);
    }

    public float getAccuracy() {
        return this.accuracy;
    }
    public long getDistance() {
        return this.distance;
    }
    public long getInterval() {
        return this.interval;
    }

    public LocationListenerPolicy getLocationListenerPolicy() {
        return this.locationListenerPolicy;
    }
}
