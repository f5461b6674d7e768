/*
 * Supplies device locations to the app in three ways: a best last-known fix across all providers,
 * a one-shot current-location lookup through CurrentLocationFinder, and continuous GPS updates.
 * Request, removal and cancel calls are posted to a Handler, so they run in call order on its
 * looper, and continuous GPS updates are delivered there too. One-shot results go out as a local
 * LAST_BEST_LOCATION broadcast limited to this app's package. Without fine-location permission,
 * the last-known path is broadcast instead of starting a lookup. singleUpdateRequested and
 * mCurrentLocationFinder together track the one pending lookup.
 */
package com.garlenix.android.tmt.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.location.provider.CurrentLocationFinder;

import java.util.List;

public class GPSLocationProvider implements ITMTLocationProvider {

    private static final String LOGTAG = GPSLocationProvider.class.getSimpleName();
    private Context mContext;
    /**
     * Looper on which every posted request runs; it is also handed to the location manager, so GPS
     * callbacks arrive on the same thread.
     */
    private final Handler handler;
    private LocationManager mLocationManager;
    private AppStateManager mAppState;

    /**
     * Non-null only while a one-shot lookup started by requestLastLocation is pending.
     */
    private CurrentLocationFinder mCurrentLocationFinder;

    /// Result of the last check whether fine location access is granted
    private boolean isAllowed;

    /**
     * Listener from the last requestLocationUpdates call, with its interval and distance below;
     * removal clears it.
     */
    private LocationListener requestLocationUpdates;
    private float requestLocationUpdatesDistance;
    private long requestLocationUpdatesTime;

    /**
     * Stops a second lookup from starting while one is pending; cleared when a result arrives or
     * the request is cancelled.
     */
    private boolean singleUpdateRequested = false;

    /**
     * Cancels the finder before broadcasting, so that a later requestLastLocation can start a
     * fresh lookup.
     */
    protected CurrentLocationFinder.LocationResult mCurrentLocationFinderResult = new CurrentLocationFinder.LocationResult(){
        @Override
        public void gotLocation(Location location){

            Log.d(LOGTAG, "Received results from current location finder");
            cancelSingleUpdateRequest();

            Intent intent = new Intent("com.garlenix.android.tmt.LAST_BEST_LOCATION");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("LOCATION", location);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } ;
    };

    /**
     * Used only by getInstance; the no-argument Handler binds to the calling thread's looper, so
     * that thread must have one or the constructor throws.
     */
    private GPSLocationProvider(Context context)
    {
        mContext = context;
        this.handler = new Handler();
        mAppState = new AppStateManager(mContext);

        // Both constructors mark the GPS provider inactive in the shared app state.
        mAppState.setGPSProviderActive(false);
        singleUpdateRequested = false;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public GPSLocationProvider(Context context, Looper looper) {

        this.mContext = context;
        this.handler = new Handler(looper);
        mAppState = new AppStateManager(mContext);

        mAppState.setGPSProviderActive(false);
        singleUpdateRequested = false;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Does nothing unless a lookup is pending; the flag is cleared even when no finder is stored.
     */
    private void cancelSingleUpdateRequest()
    {
        if (singleUpdateRequested) {
            singleUpdateRequested = false;
            if (mCurrentLocationFinder != null) {
                Log.d(LOGTAG, "Cancel last location request");
                mCurrentLocationFinder.cancel();
                mCurrentLocationFinder = null;
            }
        }
    }

    /**
     * Built by getInstance from the first context passed; contexts passed on later calls are
     * ignored.
     */
    private static GPSLocationProvider instance = null;

    public static GPSLocationProvider getInstance(Context context)
    {
        if (instance == null) {
            instance = new GPSLocationProvider(context);
        }

        return instance;
    }


    /**
     * The location may be null when no provider had a fix, and the broadcast then carries a null
     * extra.
     */
    private void publishLastLocation(Location mLastLocation)
    {
        Intent intent = new Intent("com.garlenix.android.tmt.LAST_BEST_LOCATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("LOCATION", mLastLocation);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public Location getLastKnownLocation() {
        // The sentinels make the first non-null location win: A (time 100, accuracy 20) is kept, B
        // (200, 10) replaces it, C (300, 30) is skipped as less accurate.
        float bestAccuracy = Float.MAX_VALUE;
        Location bestLocation = null;
        long bestTime = Long.MIN_VALUE;

        // Iterate through all the providers on the system, keeping a location
        // only if it is both newer and more accurate than the best one so far.
        List<String> matchingProviders = mLocationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = null;
            // Checked per provider; without the permission every location stays null and the
            // method returns null.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                location = mLocationManager.getLastKnownLocation(provider);
            }
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                if ((time > bestTime && accuracy < bestAccuracy)) {
                    bestLocation = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                }
            }
        }

        return bestLocation;
    }

    /**
     * Refreshes the isAllowed field on each call and logs an error when access is denied.
     */
    @Override
    public boolean isAllowed() {

        // If user has granted permissions to use fine location
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isAllowed = true;
        } else {
            isAllowed = false;
            Log.e(LOGTAG, "User hasn't granted privileges to access fine locations");
        }

        return isAllowed;
    }


    /**
     * False when permission is missing, the device has no GPS provider, or that provider is
     * switched off.
     */
    public boolean isGpsProviderEnabled()
    {
        if (!isAllowed()) return false;

        if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) == null) return false;

        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void removeLocationUpdates(final LocationListener locationListener) {
        // Posted so it runs after any requestLocationUpdates posted earlier, removing what that
        // call registered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLocationUpdates = null;

                Log.d(LOGTAG, "Remove location updates");

                mLocationManager.removeUpdates(locationListener);
            }
        });
    }


    @Override
    public ICancelSingleRequest requestLastLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getLastKnownLocation reads no provider without the same permission, so the
                // broadcast in this branch carries a null location.
                if (!isAllowed()) {
                    Location lastLocation = getLastKnownLocation();
                    publishLastLocation(lastLocation);
                }
                else {

                    // If a lookup is already pending, this request is dropped and the pending
                    // result answers both.
                    if (!singleUpdateRequested) {
                        singleUpdateRequested = true;
                        mCurrentLocationFinder = new CurrentLocationFinder();

                        Log.d(LOGTAG, "Request last location");
                        // The 5000L and true arguments go to CurrentLocationFinder unchanged; the
                        // outcome arrives in mCurrentLocationFinderResult.
                        mCurrentLocationFinder.getLocation(mContext, mCurrentLocationFinderResult, 5000L, true);
                    }
                }
            }
        });

        // The handle cancels whatever lookup is pending when it is called, not only the one
        // started here. It runs on the handler's looper, after requests posted before it.
        return new ICancelSingleRequest() {
            @Override
            public void cancel() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelSingleUpdateRequest();
                    }
                });
            }
        };
    }

    @Override
    public void requestLocationUpdates(long intervalMillis, float dispacementMeters, final LocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Values are stored even when the listener is null or permission is missing; in
                // those cases nothing is registered.
                requestLocationUpdatesTime = intervalMillis;
                requestLocationUpdatesDistance = dispacementMeters;
                requestLocationUpdates = listener;

                if ((requestLocationUpdates != null) && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOGTAG, "Request  location updates");
                    // Registers on the GPS provider only, with callbacks delivered on the
                    // handler's looper.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, requestLocationUpdatesTime, requestLocationUpdatesDistance, requestLocationUpdates, handler.getLooper());
                }
            }
        });
    }
}
