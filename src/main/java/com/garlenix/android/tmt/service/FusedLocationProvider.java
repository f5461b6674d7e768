/*
 * Supplies device locations from Google Play services' fused location API behind the
 * ITMTLocationProvider interface. The constructors and the public requests post their work to a
 * Handler, so it runs on that handler's looper in the order it was posted, starting with
 * connecting the GoogleApiClient. When the private start methods find the client unconnected or
 * fine-location permission missing, they set flags that onConnected replays. Continuous locations
 * go to the registered android LocationListener, or out as a local FUSED_LOCATION broadcast when
 * none is set. Single-location requests answer with a local LAST_BEST_LOCATION broadcast.
 */
package com.garlenix.android.tmt.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FusedLocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, ITMTLocationProvider {

    private static final String LOGTAG = FusedLocationProvider.class.getSimpleName();
    /**
     * Shared instance created lazily by getInstance; the constructors can still build separate
     * instances.
     */
    private static FusedLocationProvider instance;
    /**
     * Every posted runnable, including the initial connect, runs on this handler's looper.
     */
    private final Handler handler;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onConnected and cleared on failure or suspension. Single-location requests and
     * getLastKnownLocation check it, while startLocationUpdates asks the client directly.
     */
    private boolean mConnectedToGoogleApi = false;
    /**
     * True while this object is registered for continuous updates; stopLocationUpdates unregisters
     * only when it is set.
     */
    private boolean mRequestingLocationUpdates = false;

    /**
     * Pending-work flags that onConnected replays when a start was attempted too early or without
     * permission.
     */
    private boolean mScheduleLocationUpdatesAfterConnect = false;
    private boolean mTriggerSingleLocationUpdatesAfterConnect = false;

    private Context mContext;
    private boolean isAllowed;
    /**
     * Receiver of continuous locations; when it is null, onLocationChanged broadcasts
     * FUSED_LOCATION instead.
     */
    private android.location.LocationListener mServiceRequestLocationUpdates;
    /**
     * Latest single-location listener. It is replaced on each request, so cancel removes only the
     * most recent one.
     */
    private com.google.android.gms.location.LocationListener mSingleLocationListener;
    /**
     * Both are set by requestLocationUpdates and read by createLocationRequest each time updates
     * start.
     */
    private float requestLocationUpdatesDistance;
    private long requestLocationUpdatesTime;

    public FusedLocationProvider(Context context) {
        mContext = context;
        // Handler() binds to the calling thread's looper, so this constructor must run on a thread
        // that has one.
        handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                connectToGoogleClientAPI();
            }
        });
    }

    public FusedLocationProvider(Context context, Looper looper) {
        mContext = context;
        handler = new Handler(looper);
        handler.post(new Runnable() {
            public void run() {
                connectToGoogleClientAPI();
            }
        });
    }

    /**
     * Builds the client once and connects unless it is already connected; the outcome arrives in
     * onConnected or onConnectionFailed.
     */
    private void connectToGoogleClientAPI() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }

        if (!mConnectedToGoogleApi) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * The interval is in milliseconds and the smallest displacement in meters. For example,
     * requestLocationUpdates(10000, 5f) asks for a location about every 10 s, delivered only after
     * a move of 5 m. The 2000 ms fastest interval caps delivery at one location per 2 s, even if
     * other requests ask more often.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(requestLocationUpdatesTime); 
        mLocationRequest.setSmallestDisplacement(requestLocationUpdatesDistance);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return mLocationRequest;
    }

    /**
     * The context from the first call is kept; the arguments of later calls are ignored.
     */
    public static FusedLocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FusedLocationProvider(context);
        }

        return instance;
    }

    /**
     * The broadcast is limited to this package, and the extra may be null when no location is
     * available.
     */
    private void publishLastLocation(Location argLocation) {
        final Intent intent = new Intent(
                "com.garlenix.android.tmt.LAST_BEST_LOCATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("LOCATION", argLocation);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Returns false, and marks the start as pending for onConnected, when the client is not
     * connected or fine-location permission is missing.
     */
    private boolean startLocationUpdates() {
        if (!mGoogleApiClient.isConnected() || (ContextCompat.checkSelfPermission(
                        mContext, android.Manifest.permission.
                        ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // if for some reason we're not connected to the API right now,
            // we keep a record so we can start location updates as soon as
            // we have a connection to the location service
            mScheduleLocationUpdatesAfterConnect = true;
            return false;
        }

        // A repeated request for this listener replaces the earlier one, so it is registered once.
        if (mRequestingLocationUpdates) {
            /*
             * already running
             */
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, createLocationRequest(), this);
            return true;
        }
        // Cleared only on a fresh start; the already-running branch returns before reaching it.
        mScheduleLocationUpdatesAfterConnect = false;

        Log.i(LOGTAG, "Start requesting location updates");
        // Set before registering so that a later stopLocationUpdates knows to remove this
        // listener.
        mRequestingLocationUpdates = true;

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, createLocationRequest(), this);

        return true;
    }

    /**
     * Requests one fix that expires after expiration ms. When the fix cannot be requested, null is
     * published at once so receivers are not left waiting. The listener is not removed by
     * stopLocationUpdates; it ends after one update, at expiration or when the request is cancelled.
     */
    private void startSingleLocationUpdate(long expiration) {
        if (!mConnectedToGoogleApi || (ContextCompat.checkSelfPermission(
                        mContext, android.Manifest.permission.
                        ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // if for some reason we're not connected to the API right now,
            // we keep a record so we can start location updates as soon as
            // we have a connection to the location service

            mTriggerSingleLocationUpdatesAfterConnect = true;
            publishLastLocation(null);
            return;
        }
        mTriggerSingleLocationUpdatesAfterConnect = false;

        // With an expiration of 5000, the request delivers at most one location and expires 5 s
        // after it is made, so the listener fires once or not at all.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(expiration);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setExpirationDuration(expiration);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Assigning the field here replaces any earlier single-location listener, and that earlier
        // one keeps its own request until it fires or expires.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest,
                mSingleLocationListener = new com.google.android.gms.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        publishLastLocation(location);
                    }
                });

    }

    /**
     * Returns null when disconnected or without permission; otherwise returns the API's cached
     * location, which may itself be null.
     */
    @Override
    public Location getLastKnownLocation() {
        if (!mConnectedToGoogleApi || (ContextCompat.checkSelfPermission(
                        mContext, android.Manifest.permission.
                        ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }

        return LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
    }

    /**
     * Re-checks the permission on every call, so a grant or revoke takes effect immediately.
     */
    @Override
    public boolean isAllowed() {
        if (ContextCompat.checkSelfPermission(mContext, 
                    android.Manifest.permission.ACCESS_FINE_LOCATION) 
                == PackageManager.PERMISSION_GRANTED) {
            isAllowed = true;

            Log.i(LOGTAG, "User has granted privileges to access fine locations");
        }
        else {
            isAllowed = false;

            Log.e(LOGTAG, 
                    "User hasn't granted privileges to access fine locations");
        }

        return isAllowed;
    }

    @Override
    public void onConnected(Bundle arg0) {
        mConnectedToGoogleApi = true;
        Log.i(LOGTAG, "Connected to GoogleApiClient");

        if (ContextCompat.checkSelfPermission(mContext, 
                    android.Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED) {

                Log.e(LOGTAG, 
                        "No permissions to access fine locations");
                onLocationChanged(getLastKnownLocation());
        }

        // The cached location goes through onLocationChanged, so it reaches the continuous
        // listener or the FUSED_LOCATION broadcast. The fresh location requested next arrives as
        // LAST_BEST_LOCATION.
        if (mTriggerSingleLocationUpdatesAfterConnect) {
            onLocationChanged(getLastKnownLocation());
            startSingleLocationUpdate(5000L);
        }

        // If permission is still missing, startLocationUpdates sets the flag again and waits for
        // the next connect.
        if (mScheduleLocationUpdatesAfterConnect) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(LOGTAG, "Connecting to GoogleApiClient failed");
        // With the flag cleared, single-location requests are deferred and getLastKnownLocation
        // returns null until onConnected runs again.
        mConnectedToGoogleApi = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(LOGTAG, "Connecting to GoogleApiClient suspended");
        mConnectedToGoogleApi = false;
    }

    /**
     * Null locations are dropped, so a missing cached location forwarded from onConnected has no
     * effect.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.i(LOGTAG, "Received fused location update: lat="
                    + location.getLatitude() + " lng="
                    + location.getLongitude()
                    + " accuracy=" + location.getAccuracy());
            // A registered listener takes precedence; the broadcast is used only when none is set.
            if (mServiceRequestLocationUpdates != null) {
                mServiceRequestLocationUpdates.onLocationChanged(location);
            } else {
                final Intent intent = new Intent(
                        "com.garlenix.android.tmt.FUSED_LOCATION");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("LOCATION", location);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * The sink argument is ignored: whatever listener is registered is cleared, and continuous
     * updates stop.
     */
    @Override
    public void removeLocationUpdates(android.location.LocationListener sink) {

        // Posted, so it runs after any requestLocationUpdates call queued before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mServiceRequestLocationUpdates = null;
                stopLocationUpdates();
            }
        });

    }

    @Override
    public ICancelSingleRequest requestLastLocation() {
        // A fresh single fix is requested only with permission. The cached location, possibly
        // null, is published immediately either way, so receivers can see a cached broadcast
        // followed by a fresh one, unless the request is cancelled first.
        handler.post(new Runnable() {
            public void run() {
                if (isAllowed()) {
                    startSingleLocationUpdate(5000L);
                }
                publishLastLocation(getLastKnownLocation());
            }
        });

        // cancel removes only the single-fix request; continuous updates keep running.
        return new ICancelSingleRequest() {

            @Override
            public void cancel() {
                handler.post(new Runnable() {
                    public void run() {
                        // There is nothing to remove before the first single request, and removal
                        // needs a connected client.
                        if (mSingleLocationListener != null && mGoogleApiClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mSingleLocationListener);
                        }
                    }
                });
            }
        };
    }  

    /**
     * The values are stored even when the call returns early. Without a listener or permission, no
     * updates start and no replay flag is set, so onConnected will not start them.
     */
    @Override
    public void requestLocationUpdates(final long minTime, 
            final float minDistance, final android.location.LocationListener locationListener) {

        handler.post(new Runnable() {
            public void run() {
                requestLocationUpdatesTime = minTime;
                requestLocationUpdatesDistance = minDistance;
                mServiceRequestLocationUpdates = locationListener;
                if (mServiceRequestLocationUpdates == null || 
                    ContextCompat.checkSelfPermission(mContext, 
                        android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
                    return;

                startLocationUpdates();
            }
        });

    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // The flag is cleared even when the client is disconnected and nothing is removed from the
        // API.
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false;
            Log.i(LOGTAG, "Removing location updates");
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
            }
        }
    }

}
