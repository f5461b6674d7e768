/*
 * Keeps one process-wide object that answers last-known-location queries and issues at most one
 * outstanding single location request, through whichever provider the fused-locations preference
 * selects. requestSingleLocationUpdate marks a request pending, listens on the local broadcast bus
 * for the last-best-location action and asks the provider for a fix. Receiving that action, a
 * preference change or an explicit cancel clears the pending state, unregisters the receiver and
 * cancels the provider's request handle.
 */
package com.garlenix.android.tmt.location.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.service.FusedLocationProvider;
import com.garlenix.android.tmt.service.GPSLocationProvider;
import com.garlenix.android.tmt.service.ITMTLocationProvider;

public class LastLocationFinder {
    protected static final String LOGTAG = LastLocationFinder.class.getSimpleName();

    private static LastLocationFinder instance;

    private LocalBroadcastManager mLocalBroadcastManager;
    protected Context mContext;
    private BroadcastReceiver mMessageReceiver;
    protected ITMTLocationProvider.ICancelSingleRequest pendingSingleLocationRequest;
    /**
     * True from requestSingleLocationUpdate until cancelSingleUpdateRequest; it blocks duplicate
     * requests and gates the cleanup.
     */
    protected boolean singleUpdateRequested = false;
    protected ITMTLocationProvider mTMTLocationProvider;
    protected LocationManager mLocationManager;
    protected boolean useFusedLocationProvider;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Switching providers cancels any pending single request first, since its handle
            // belongs to the old provider.
            if (key.equals("pref_fused_locations")) {
                boolean isFused = sharedPreferences.getBoolean(key, false);
                Log.d(LOGTAG, "Preference " + key + " set to " + isFused);
                switchLocationProvider(isFused);
            }
        }
    };

    private LastLocationFinder() {};

    private LastLocationFinder(Context context) {
        this.mContext = context;

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(mPrefsChangeListener);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.mContext);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        singleUpdateRequested = false;
        useFusedLocationProvider = new TrackerStateManager(this.mContext).useFusedLocations();
        // The initial provider comes from the saved tracker state; the preference listener only
        // reacts to later changes.
        mTMTLocationProvider = useFusedLocationProvider ? FusedLocationProvider.getInstance(this.mContext) : GPSLocationProvider.getInstance(this.mContext);
    }

    /**
     * The first caller's context is kept for the life of the instance; contexts passed later are
     * ignored.
     */
    public static LastLocationFinder getInstance(Context context){
        if(instance == null){
            instance = new LastLocationFinder(context);
        }
        return instance;
    }


    private void initMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garlenix.android.tmt.LAST_BEST_LOCATION");

        // Registering only when no receiver exists avoids adding a second receiver for the same
        // action.
        if (mMessageReceiver == null) {
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.garlenix.android.tmt.LAST_BEST_LOCATION")) {
                        // The arrival of this action ends the pending single request.
                        cancelSingleUpdateRequest();
                    }
                }
            };
            mLocalBroadcastManager.registerReceiver(mMessageReceiver, intentFilter);
        }
    }

    private void shutdownMessageReceiver() {
        try {
            mLocalBroadcastManager.unregisterReceiver(mMessageReceiver);
        } catch (java.lang.IllegalArgumentException ex) {
            Log.w(LOGTAG, "receiver wasn't registered. Can't unregister!");
        }
        mMessageReceiver = null;
    }

    private void switchLocationProvider(boolean newState) {
        useFusedLocationProvider = newState;
        cancelSingleUpdateRequest();
        this.mTMTLocationProvider = useFusedLocationProvider ? FusedLocationProvider.getInstance(mContext) : GPSLocationProvider.getInstance(mContext);
    }

    public void cancelSingleUpdateRequest() {
        // Does nothing unless a request is pending, so repeated calls and calls before any request
        // change no state.
        if (singleUpdateRequested) {
            shutdownMessageReceiver();
            singleUpdateRequested = false;
            if (pendingSingleLocationRequest != null) {
                pendingSingleLocationRequest.cancel();
                pendingSingleLocationRequest = null;
            }
        }
    }

    public Location getLastKnownLocation() {
        return this.mTMTLocationProvider.getLastKnownLocation();
    }

    public void requestSingleLocationUpdate() {
        if (!singleUpdateRequested) {
            Log.d(LOGTAG, "Requesting single location update");

            singleUpdateRequested = true;

            initMessageReceiver();

            // The handle is kept so the request can be cancelled later; a null handle is tolerated
            // by cancelSingleUpdateRequest.
            pendingSingleLocationRequest = this.mTMTLocationProvider.requestLastLocation();
        } else {
            Log.d(LOGTAG, "Requesting single location already triggered");
        }
    }
}
