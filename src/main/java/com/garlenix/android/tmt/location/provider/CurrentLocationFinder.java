/*
 * Obtains one current location fix from the platform location service, using the GPS and network
 * providers with a timeout fallback. getLocation registers a listener on each enabled provider and
 * schedules a GetLastLocation task on a Timer. Whichever comes first, a live fix in a listener or
 * the timeout, normally cancels the other path and hands its result to gotLocation, which forwards
 * it to the caller's LocationResult. The provider flags, the timer and the manager are shared by
 * both paths, and cancel() tears down whatever is active.
 */
package com.garlenix.android.tmt.location.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocationFinder {
    protected static final String LOGTAG = CurrentLocationFinder.class.getSimpleName();

    protected Context mContext;
    protected Timer timer;
    protected LocationManager lm;
    protected LocationResult locationResult;
    /**
     * Set by each getLocation call; they decide which listeners are started and later removed, so
     * cancel() and the listeners only remove what was registered.
     */
    protected boolean gps_enabled = false;
    protected boolean network_enabled =false;
    /**
     * When true, only the first reported location reaches the callback; when false, every live fix
     * and the timeout result are all delivered.
     */
    private boolean mAutoCancel = true;
    /**
     * Guarded by this object's monitor because the timer task runs on the Timer's own thread while
     * listener callbacks arrive separately.
     */
    private boolean mReported = false;

    public void cancel(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if(gps_enabled) {
            Log.d(LOGTAG, "Removing GPS location requests");
            lm.removeUpdates(locationListenerGps);
        }
        if(network_enabled) {
            Log.d(LOGTAG, "Removing Wifi location requests");
            lm.removeUpdates(locationListenerNetwork);
        }
    }

    /**
     * Returns false and starts nothing when neither provider is enabled or fine location
     * permission is missing; otherwise returns true and the result arrives later through result.
     * timeOut is the delay in milliseconds before GetLastLocation runs.
     */
    public boolean getLocation(Context context, LocationResult result, long timeOut, boolean autoCancel) {
        // I use LocationResult callback class to pass location value from
        // CurrentLocationFinder to user code.
        mAutoCancel = autoCancel;
        // Resetting here lets a reused finder report again after an earlier request already
        // delivered.
        synchronized (this) { mReported = false; }
        mContext = context;
        locationResult = result;
        if (lm == null) lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // check GPS
        try {
            // An exception from the manager leaves the flag at its earlier value, initially false.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // check Wifi
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled)
            return false;

        // check permissions
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED) {
            if (gps_enabled) {
                Log.d(LOGTAG, "Start GPS location requests");
                // Zero minimum time and distance ask for every fix the provider produces; with
                // autoCancel only the first one is used.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
            }
            if(network_enabled) {
                Log.d(LOGTAG, "Start Wifi location requests");
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            }
        } else {
            return false;
        }

        // Cancelling an earlier timer keeps a timeout from a previous call from firing into this
        // request.
        if (timer != null) timer.cancel();
        timer = new Timer();
        GetLastLocation task = new GetLastLocation();
        task.mTimer = timer;
        timer.schedule(task, timeOut);
        return true;
    }

    protected void gotLocation(Location location) {
        // The check-and-set is atomic so that a live fix and the timeout racing each other yield
        // only one callback.
        if (mAutoCancel) {
            synchronized (this) {
                if (mReported) return;
                mReported = true;
            }
        }
        if(locationResult != null) {
            locationResult.gotLocation(location);
        }
    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (mAutoCancel == true) {
                // Stopping the timer before removing both listeners keeps the timeout task from
                // delivering a second, cached result.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (gps_enabled) {
                    Log.d(LOGTAG, "Removing GPS location requests");
                    lm.removeUpdates(this);
                }
                if (network_enabled) {
                    Log.d(LOGTAG, "Removing Wifi location requests");
                    lm.removeUpdates(locationListenerNetwork);
                }
            }
            gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (mAutoCancel == true) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (network_enabled) {
                    Log.d(LOGTAG, "Removing Wifi location requests");
                    lm.removeUpdates(this);
                }
                if (gps_enabled) {
                    Log.d(LOGTAG, "Removing GPS location requests");
                    lm.removeUpdates(locationListenerGps);
                }
            }
            gotLocation(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    class GetLastLocation extends TimerTask {
        Timer mTimer;

        @Override
        public void run() {
            // Cancelling its own one-shot timer lets the timer's background thread end after this
            // run.
            if (mTimer != null) mTimer.cancel();
            Location net_loc = null;
            Location gps_loc = null;
            // If permission was revoked since getLocation, the caller still gets a null result
            // rather than no callback at all.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED) {
                if (gps_enabled) {
                    lm.removeUpdates(locationListenerGps);
                    gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (network_enabled) {
                    lm.removeUpdates(locationListenerNetwork);
                    net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else {
                gotLocation(null);
                return;
            }

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // Equal timestamps favour the network fix; GPS at 1000 ms and network at 1000 ms
                // yields net_loc.
                if (gps_loc.getTime() > net_loc.getTime())
                    gotLocation(gps_loc);
                else
                    gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                gotLocation(net_loc);
                return;
            }
            // Neither provider had a cached fix, so the callback receives null.
            gotLocation(null);
        }
    }

    /**
     * Implementations must handle a null argument, which signals no fix at the timeout or missing
     * permission.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
