/*
 * Filters incoming location fixes: checks validity and an accuracy ceiling, decides whether a fix
 * should replace the current best one, and falls back to the best of several rejected fixes.
 * checkForCurrentBestLocation runs the private isBetterLocation against the stored
 * currentBestLocation and, on rejection, buffers the fix in mWeakLocations until three have
 * gathered. The accuracy ceiling is static, loaded from LocationPrecision by initPrecision and
 * shared by all instances. The public two-argument isBetterLocation applies the same rules to a
 * caller-supplied best fix without touching stored state.
 */
package com.garlenix.android.tmt.location.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.utils.LocationUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

/**
 * This class checks the location accuracy and decides whether a new location
 * is better than the current best one.
 */

public class LocationQualityChecker {
    private static final String LOGTAG = LocationQualityChecker.class.getSimpleName();

    protected TrackerStateManager trackerStateMgr;

    protected Queue<Double> mAltitudes;
    /**
     * Buffer of rejected fixes; it is cleared whenever a fix is accepted or three have gathered,
     * so it holds fewer than three between calls.
     */
    protected Vector<Location> mWeakLocations;

    /**
     * Null until the first acceptable fix; while null, any valid, accurate enough fix wins.
     */
    protected Location currentBestLocation;

    /**
     * Zero or less disables the accuracy check; being static, a value loaded by one instance
     * applies to all.
     */
    private static float mMaxAcceptedAccuracy;

    private Context mContext;

    protected LocationDetectionMode mLocationMode = LocationDetectionMode.LOCATION_MODE_NONE;

    private enum LocationDetectionMode {
        LOCATION_MODE_NONE,
        LOCATION_MODE_CONTINUES
    }

    public LocationQualityChecker(Context context) {
        mContext = context;

        trackerStateMgr = new TrackerStateManager(mContext);

        mWeakLocations = new Vector<Location>(3);
        mAltitudes = new LinkedList<Double>();

        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(mPrefsChangeListener);

        initPrecision();
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }
    };

    /**
     * Rejects a fix whose accuracy radius exceeds the ceiling; with a 50 m ceiling, 65 m fails and
     * 50 m passes. A fix without accuracy reports 0 from getAccuracy and so passes.
     */
    public static synchronized boolean acceptableAccuracy(Location location) {
        if (mMaxAcceptedAccuracy > 0.0f) {
            if(location.getAccuracy() > mMaxAcceptedAccuracy) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null until three rejected fixes have gathered, then the one with the smallest
     * accuracy radius, and empties the buffer.
     */
    private Location addBadLocation(Location location) {
        mWeakLocations.add(location);
        if(mWeakLocations.size() < 3) { // stop processing if we have less than 3 bad locations
            return null;
        }
        // We have at least 3 bad accuracies, we might just use the best of these
        Location bestLocation = mWeakLocations.lastElement();
        // Starting from the newest, a fix with accuracy beats one without and a smaller radius
        // beats a larger; for buffered radii 80, 60 and none, the choice moves from the newest to
        // 80 and then to 60.
        for(Location weakLocation : mWeakLocations)
            if((weakLocation.hasAccuracy() && bestLocation.hasAccuracy() && weakLocation.getAccuracy() < bestLocation.getAccuracy()) || (weakLocation.hasAccuracy() && !bestLocation.hasAccuracy()))
                bestLocation = weakLocation;

        synchronized (mWeakLocations) {
            mWeakLocations.clear();
        }

        return bestLocation;
    }

    /**
     * True only when the manager exists, the GPS provider is present on the device and it is
     * switched on; network providers are not considered.
     */
    private boolean checkProviderEnabled() {
        LocationManager lm = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
        if(null != lm) {
            if (null == lm.getProvider(LocationManager.GPS_PROVIDER)) {
                return false;
            } else {
                return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return false;
    }

    /**
     * Great-circle distance in kilometres on a sphere of radius 6371; two points one degree of
     * latitude apart give about 111.2 km.
     */
    public static double getDistance(Location location, Location lastLocation) {
        double dLat = Math.toRadians(lastLocation.getLatitude() - location.getLatitude());
        double dLon = Math.toRadians(lastLocation.getLongitude() - location.getLongitude());
        double lat1 = Math.toRadians(location.getLatitude());
        double lat2 = Math.toRadians(lastLocation.getLatitude());

        // haversine formula, result in kilometers
        double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                + Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0) * Math.cos(lat1) * Math.cos(lat2);

        return Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6371.0;
    }

    /**
     * Null-safe equality: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Unlike isBetterLocation, this ignores the current best fix and checks only validity and the
     * accuracy ceiling.
     */
    public synchronized boolean acceptableCurrentLocation(Location newLocation) {
        if (newLocation != null) {
            if (!LocationUtils.isValidLocation(newLocation)) {
                Log.d(LOGTAG, "acceptableCurrentLocation: Location is not acceptable --> is not valid");
                return false;
            }

            if (!acceptableAccuracy(newLocation)) {
                Log.d(LOGTAG, "acceptableCurrentLocation: Location is not acceptable --> is not accurate enough ");
                return false;
            }

            Log.d(LOGTAG, "acceptableCurrentLocation: Location is acceptable");
            return true;
        }

        Log.d(LOGTAG, "acceptableCurrentLocation: Location is not acceptable --> is null");
        return false;
    }

    /**
     * Returns true when currentBestLocation changed, either to this fix or to the best of three
     * buffered rejects; a null fix changes nothing.
     */
    public boolean checkForCurrentBestLocation(Location location) {
        if (location != null) {
            if (isBetterLocation(location)) {
                currentBestLocation = location;
                synchronized (mWeakLocations) {
                    // An accepted fix resets the buffer so rejected fixes from before it never
                    // compete with later ones.
                    mWeakLocations.clear();
                }
                return true;
            } else {
                Location bestWeakLocation = addBadLocation(location);
                if (bestWeakLocation != null) {
                    currentBestLocation = bestWeakLocation;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rules in order: invalid or too inaccurate fixes lose, a first fix wins, an implausible jump
     * from the best fix loses, then a fix over a minute newer wins and one over a minute older
     * loses; inside that window accuracy and provider decide.
     */
    private boolean isBetterLocation(Location location) {
        LocationUtils.FilterValues filterValues = new LocationUtils.FilterValues();
        // The maximum speed is reread from the tracker state on every call, so a change takes
        // effect at the next fix.
        filterValues.maxReasonableSpeed = new TrackerStateManager(mContext).getMaxReasonableSpeed();

        if (location == null) {
            return false;
        }

        // checks if we have a valid location
        if (!LocationUtils.isValidLocation(location)) {
            return false;
        }

        // checks if we have accurate enough value
        if (!acceptableAccuracy(location)) {
            return false;
        }

        // check if it is the first location
        if (currentBestLocation == null) {
            return true;
        }

        if (!LocationUtils.isPossibleNextLocation(currentBestLocation, location, filterValues)) {
            return false;
        }

        // we have now more or less good locations. lets see if it is maybe even better
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 60000;
        boolean isSignificantlyOlder = timeDelta < -60000;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than one minute older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The difference is truncated to whole metres: 20.7 against 20.2 gives 0, neither more nor
        // less accurate, so a newer fix wins by the second rule.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // For a fix 30 s newer with 50 m against 20 m, the delta of 30 is less accurate but
            // under 200, so it wins only when both fixes share a provider.
            return true;
        }

        return false;
    }

    /**
     * Same rules as the private overload, but compares against the given best fix instead of the
     * stored one and changes no state.
     */
    public synchronized boolean isBetterLocation(Location currentBestLocation, Location location) {
        LocationUtils.FilterValues filterValues = new LocationUtils.FilterValues();
        filterValues.maxReasonableSpeed = new TrackerStateManager(mContext).getMaxReasonableSpeed();

        if (location == null) {
            return false;
        }

        // checks if we have a valid location
        if (!LocationUtils.isValidLocation(location)) {
            return false;
        }

        // checks if we have accurate enough value
        if (!acceptableAccuracy(location)) {
            return false;
        }

        if (currentBestLocation == null) {
            return true;
        }

        if (!LocationUtils.isPossibleNextLocation(currentBestLocation, location, filterValues)) {
            return false;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 60000;
        boolean isSignificantlyOlder = timeDelta < -60000;
        boolean isNewer = timeDelta > 0;

        // If it's been more than one minute since the current location use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than one minute older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same source
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Lists only the GPS provider, and only when it is present and enabled; otherwise the list is
     * empty.
     */
    public List<String> getActiveProviders() {
        List<String> list = new ArrayList<String>();
        if (checkProviderEnabled()) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        return list;
    }

    public void initPrecision() {
        // Copies the singleton's accuracy, which is fixed once that singleton is created, into the
        // static ceiling.
        mMaxAcceptedAccuracy = LocationPrecision.getInstance(mContext).getAccuracy();
    }
}
