/*
 * Contract for a location source: best last-known fix, permission check, continuous updates with
 * removal, and a one-shot request returning a cancel handle.
 */
package com.garlenix.android.tmt.service;

import android.location.Location;
import android.location.LocationListener;

public interface ITMTLocationProvider {

    Location getLastKnownLocation();
    boolean isAllowed();
    void requestLocationUpdates(long intervalMillis, float displacementMeters, LocationListener locationListener);
    void removeLocationUpdates(LocationListener locationListener);
    ICancelSingleRequest requestLastLocation();

    interface ICancelSingleRequest {
        void cancel();
    }
}
