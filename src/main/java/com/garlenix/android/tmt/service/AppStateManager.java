/*
 * Persists app-wide tracking state in a private SharedPreferences file: whether the GPS provider
 * is active, the tracking state, the current activity and whether fine-location permission was
 * granted. Each getter returns a fixed default when its key was never written. Each setter commits
 * its single value at once, so any instance built on the same file sees it.
 */
package com.garlenix.android.tmt.service;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStateManager {
    private SharedPreferences trackerStatePrefs;

    private static final String GPS_PROVIDER_ACTIVE = "gpsProviderActive";
    private static final String TRACKING_STATE = "trackingState";
    private static final String CURRENT_ACTIVITY = "currentActivity";
    private static final String FINE_LOCATION_PERMISSIONS = "fineLocationsPermissions";

    private Context mContext;

    public AppStateManager(Context context) {
        // The file name acts as the storage key; renaming it makes every getter fall back to its
        // default.
        trackerStatePrefs = context.getSharedPreferences(
                "com.garlenix.android.tmt.SHARED_PREFERENC", Context.MODE_PRIVATE);
        mContext = context;
    }

    /**
     * Returns 4 until setCurrentActivity has been called.
     */
    public int getCurrentActivity() {
        return trackerStatePrefs.getInt(CURRENT_ACTIVITY, 
                4);
    }

    public boolean getGPSProviderActive() {
        return trackerStatePrefs.getBoolean(GPS_PROVIDER_ACTIVE,
                false);
    }

    /**
     * Returns 0 until setTrackingState has been called.
     */
    public int getTrackingState() {
        return trackerStatePrefs.getInt(TRACKING_STATE, 0);
    }


    public boolean hasGrantedFineLocationsPermission() {
        return trackerStatePrefs.getBoolean(FINE_LOCATION_PERMISSIONS, 
                false);
    }

    public void setCurrentActivity(int currentActivity) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(CURRENT_ACTIVITY, currentActivity);
        // commit() blocks until the value is written to disk, and its boolean success result is
        // ignored.
        editor.commit();
    }

    public void setGPSProviderActive(boolean gpsProviderActive) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(GPS_PROVIDER_ACTIVE, gpsProviderActive);
        editor.commit();
    }

    public void setGrantedFineLocationsPermission(boolean fineLocationPermission) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(FINE_LOCATION_PERMISSIONS, fineLocationPermission);
        editor.commit();
    }

    public void setTrackingState(int trackingState) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(TRACKING_STATE, trackingState);
        editor.commit();
    }
}
