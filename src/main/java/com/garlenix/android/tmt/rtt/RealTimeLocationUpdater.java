/*
 * Runs live location sharing for the share token kept by TrackerStateManager. On each tick a
 * repeating task publishes the last known location if it beats the last one shared, or else asks
 * the GPS or fused provider for a fresh fix. A single instance comes from getInstance. Its
 * constructor picks the provider from settings, listens for the pref_fused_locations preference to
 * swap it, and resumes sharing when the stored token is SHARED_LOCATION. scheduleLocationUpdate
 * starts a single-thread scheduled executor that runs timerRunnable. Listener fixes go to the same
 * executor, where onLocationChangedAsync removes the listener and publishes through
 * RealTimeSharer. stopLocationUpdate shuts the executor down, removes the listener and clears the
 * active flag.
 */
package com.garlenix.android.tmt.rtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.location.provider.LocationPrecision;
import com.garlenix.android.tmt.location.provider.LocationQualityChecker;
import com.garlenix.android.tmt.service.FusedLocationProvider;
import com.garlenix.android.tmt.service.GPSLocationProvider;
import com.garlenix.android.tmt.service.ITMTLocationProvider;
import com.garlenix.android.tmt.service.LocationListenerPolicy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RealTimeLocationUpdater extends BroadcastReceiver {
    private ITMTLocationProvider mTMTLocationProvider;
    private TrackerStateManager mTrackerStateMgr;
    private LocationQualityChecker mLocationQualityChecker;
    private static RealTimeLocationUpdater instance;
    private static final String LOGTAG = RealTimeLocationUpdater.class.getSimpleName();
    /**
     * Interval in milliseconds; used for SHARED_TRACK tokens and as the starting value.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 1000;

    /**
     * True between scheduleLocationUpdate and stopLocationUpdate; while it is true, further
     * schedule calls change nothing.
     */
    private boolean mRttLocationSharingActive = false;
    private long mStartTime = 0;

    /**
     * Prevents registering the listener twice; cleared when the listener is removed and when a
     * schedule starts.
     */
    private boolean mLocationRequestRunning;
    private Context mContext;
    private long mUpdateInterval = DEFAULT_UPDATE_INTERVAL;
    /**
     * Epoch milliseconds after which fixes are dropped and sharing stops; 0 or less means no
     * limit.
     */
    private long mValidUntil = 0;
    private Location mLastSharedLocation = null;
    private Handler handler;
    private HandlerThread bgThread;
    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly; a missing
     * value reads as false, which selects GPS.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences prefs, String key) {
            if (key != null && key.equals("pref_fused_locations")) {
                boolean setting = prefs.getBoolean(key, false);
                android.util.Log.d(LOGTAG, "Preference " + key + " set to " + setting);
                switchLocationProvider(setting);
            }
        }
    };

    /**
     * Leaves context, state manager and provider unset, so only the Context constructor yields a
     * working updater.
     */
    public RealTimeLocationUpdater() {
    }

    /**
     * Stops the schedule, swaps the provider and, if a share was running, reschedules with the
     * current token.
     */
    private void switchLocationProvider(boolean fused) {
        // The token and the sharing flag are read before stopLocationUpdate clears the flag. For
        // example, with sharing true, stop sets the flag false, but the saved true still triggers
        // a reschedule with the same token.
        ShareToken t = mTrackerStateMgr.getRttSharedToken();
        boolean sharing = mRttLocationSharingActive;
        stopLocationUpdate(t);
        if (fused) {
            android.util.Log.d(LOGTAG, "Using Fused Locations for tracking");
            this.mTMTLocationProvider = new FusedLocationProvider(mContext, handler.getLooper());
        } else {
            android.util.Log.d(LOGTAG, "Using GPS Locations for tracking");
            this.mTMTLocationProvider = new GPSLocationProvider(mContext, handler.getLooper());
        }
        if (sharing) {
            scheduleLocationUpdate(t);
        }
    }

    public RealTimeLocationUpdater(Context context) {
        mContext = context;
        mTrackerStateMgr = new TrackerStateManager(mContext);
        mLocationQualityChecker = new LocationQualityChecker(mContext);
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(mPrefsChangeListener);
        // new Handler() binds to the Looper of the constructing thread, so that thread must have
        // one; both providers are given this Looper.
        handler = new Handler();
        if (mTrackerStateMgr.useFusedLocations()) {
            android.util.Log.d(LOGTAG, "Using Fused Locations for tracking");
            this.mTMTLocationProvider = new FusedLocationProvider(mContext, handler.getLooper());
        } else {
            android.util.Log.d(LOGTAG, "Using GPS Locations for tracking");
            this.mTMTLocationProvider = new GPSLocationProvider(mContext, handler.getLooper());
        }

        mLocationRequestRunning = false;
        // Sharing resumes on construction only for a stored token of type SHARED_LOCATION; other
        // types leave the updater idle.
        ShareToken t = mTrackerStateMgr.getRttSharedToken();
        if (t != null) {
            String shareType = t.getShareType();
            if (shareType != null) {
                if (shareType.equals("SHARED_LOCATION")) {
                    scheduleLocationUpdate(t);
                }
            }
        } else {
            mRttLocationSharingActive = false;
        }

    }

    /**
     * Lazy and unsynchronized; the context from the first call is kept, and contexts passed later
     * are ignored.
     */
    public static RealTimeLocationUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new RealTimeLocationUpdater(context);
        }
        return instance;
    }

    /**
     * Returns null when the last known location is unacceptable or not better than the last shared
     * one, and the timer then requests a fresh fix. Before the first publish, mLastSharedLocation
     * is null and the last known location is returned unchecked, even if null.
     */
    private Location getLastBestLocation(ShareToken t) {
        Location loc = LastLocationFinder.getInstance(this.mContext).getLastKnownLocation();
        if (mLastSharedLocation == null) {
            return loc;
        } else if (mLocationQualityChecker.acceptableCurrentLocation(loc)) {
            if (mLocationQualityChecker.isBetterLocation(mLastSharedLocation, loc)) {
                return loc;
            }
        }

        return null;
    }

    private void onLocationChangedAsync(Location loc) {
        android.util.Log.d(LOGTAG, "Received new location.");
        // The listener is removed on the first fix, so each registration serves one fix; this also
        // clears mLocationRequestRunning for the next tick.
        unregisterLocationListener();
        // Fixes arriving after the validity time are dropped; a mValidUntil of 0 disables this
        // check.
        if (mValidUntil > 0) {
            if (System.currentTimeMillis() > mValidUntil) {
                return;
            }
        }
        if (mLocationQualityChecker.acceptableCurrentLocation(loc)) {
            if (mLocationQualityChecker.isBetterLocation(this.mLastSharedLocation, loc)) {
                android.util.Log.d(LOGTAG, "Publish new location location");
                ShareToken t = mTrackerStateMgr.getRttSharedToken();
                RealTimeSharer sharer = RealTimeSharer.getInstance(mContext);
                sharer.publishLocation(t, loc);
                mLastSharedLocation = loc;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    private void registerLocationListener() {
        if (this.mTMTLocationProvider == null) {
            android.util.Log.e(LOGTAG, "GPS location provider is null.");
        } else if (mLocationRequestRunning == false) {
            try {
                mLocationRequestRunning = true;
                LocationListenerPolicy plcy = LocationPrecision.getInstance(this.mContext).getLocationListenerPolicy();
                // Polling interval and minimum distance come from the current LocationPrecision
                // policy, read anew on each registration.
                long pollTime = plcy.getDesiredPollingInterval();

                mTMTLocationProvider.requestLocationUpdates(
                        pollTime,
                        plcy.getMinDistance(),
                        locationListener);
                android.util.Log.d(LOGTAG, "Registered  location update listener.");
            } catch (RuntimeException ex) {
                android.util.Log.e(LOGTAG, "Could not register location listener.", ex);
            }
        } else {
            android.util.Log.e(LOGTAG, "location request already running.");
        }
    }

    private void unregisterLocationListener() {
        if (this.mTMTLocationProvider == null) {
            android.util.Log.e(LOGTAG, "locationManager is null.");
        } else {
            mTMTLocationProvider.removeLocationUpdates(locationListener);
            mLocationRequestRunning = false;
            android.util.Log.d(LOGTAG, "Removed location update listener.");
        }
    }

    /**
     * Callbacks arrive on the provider's Looper. The work moves to the single-thread executor so
     * it runs in order with timerRunnable. Fixes that arrive after stop, when the executor is null
     * or shut down, are dropped.
     */
    private LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(final Location location) {
            if (RealTimeLocationUpdater.this.mTMTLocationProvider != null) {
                if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            RealTimeLocationUpdater.this.onLocationChangedAsync(location);
                        }
                    });
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            android.util.Log.i(LOGTAG, "GPS Location provider " + provider + " disabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            android.util.Log.i(LOGTAG, "GPS Location provider " + provider + " enabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            android.util.Log.i(LOGTAG, "GPS Location provider " + provider + " status changed. status=" + status);
        }
    };

    public boolean isLocationSharingActive() {
        return mRttLocationSharingActive;
    }

    private ScheduledExecutorService executor;
    private Handler timerHandler;
    /**
     * Runs every mUpdateInterval ms. The elapsed time is shown as minutes and seconds, e.g. 125000
     * ms gives 125 s and logs "2:05".
     */
    private final Runnable timerRunnable = new Runnable() {
        public void run() {
            long currentTime = System.currentTimeMillis() - mStartTime;
            int seconds = (int) (currentTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            android.util.Log.d(LOGTAG, "Timer executed: " + String.format("%d:%02d", minutes, seconds));
            // check if validity time was extended & get last best location
            ShareToken t = mTrackerStateMgr.getRttSharedToken();
            // Validity is read again from the stored token on each tick, so an extended share
            // takes effect; the token must exist here.
            mValidUntil = t.getValidUntil();
            if (mValidUntil > 0 && System.currentTimeMillis() > mValidUntil) {
                android.util.Log.d(LOGTAG, "Validity time reached -> terminate timer");
                RealTimeSharer.getInstance(mContext).stopLiveTracking(false);
            } else {
                Location loc = getLastBestLocation(t);
                if (loc != null) {
                    android.util.Log.d(LOGTAG, "Publish last best location location");
                    RealTimeSharer sharer = RealTimeSharer.getInstance(mContext);
                    sharer.publishLocation(t, loc);
                    mLastSharedLocation = loc;
                } else {
                    // try to get FRESH fix
                    registerLocationListener();
                }

                // The executor path sets no timerHandler, so its fixed-rate schedule repeats the
                // task; only startViaTimer relies on this self-repost.
                if (timerHandler != null) {
                    timerHandler.postDelayed(this, mUpdateInterval);
                }
            }
        }
    };

    /**
     * SHARED_TRACK shares tick every 1000 ms; every other type uses the token's own interval, e.g.
     * a token interval of 30000 gives one tick every 30 s.
     */
    public void scheduleLocationUpdate(ShareToken t) {
        if (mRttLocationSharingActive == false) {
            mStartTime = System.currentTimeMillis();
            String shareType = t.getShareType();
            if (shareType != null && shareType.equals("SHARED_TRACK")) {
                mUpdateInterval = DEFAULT_UPDATE_INTERVAL;
            } else {
                mUpdateInterval = t.getUpdateInterval();
            }
            mValidUntil = t.getValidUntil();
            this.startViaExecutor(t);

            mRttLocationSharingActive = true;
            // Clearing the flag lets the first tick register a listener even if an earlier request
            // left it set.
            mLocationRequestRunning = false;
        }
        android.util.Log.d(LOGTAG, "Live location updates scheduled");
    }

    private synchronized void startViaExecutor(ShareToken t) {
        // A new executor is made on each start because stopLocationUpdate shuts the previous one
        // down; the initial delay of 0 runs the first tick at once.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(timerRunnable, 0, mUpdateInterval, TimeUnit.MILLISECONDS);
    }

    private synchronized void startViaTimer(ShareToken t) {
        if (bgThread == null) {
            bgThread = new HandlerThread("RttBackgroundHandler");
        }
        // A HandlerThread can be started only once, so stopLocationUpdate quits it and clears the
        // field, and the next start creates a new one.
        bgThread.start();
        timerHandler = new Handler(bgThread.getLooper());
        timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * Every step checks for null, so calling this when nothing is scheduled only removes the
     * listener and clears the active flag.
     */
    public void stopLocationUpdate(ShareToken t) {
        if (executor != null) {
            // shutdown ends the fixed-rate repetition; a fix already submitted to the executor may
            // still run.
            executor.shutdown();
            executor = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
            if (bgThread != null) {
                bgThread.quit();
                bgThread = null;
            }
        }
        unregisterLocationListener();
        mRttLocationSharingActive = false;
        android.util.Log.d(LOGTAG, "Live location updates stopped");
    }

    /**
     * Stops and restarts the share so changed token settings apply, since scheduleLocationUpdate
     * does nothing while sharing is active.
     */
    public void updatedLocationUpdate(ShareToken t) {
        this.stopLocationUpdate(t);
        this.scheduleLocationUpdate(t);
    }
}
