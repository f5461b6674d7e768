/*
 * Drives a sliding-up statistics panel: it picks which stat sections are visible for each panel
 * state, fills them from the current track or from live location fixes, and manages a banner ad.
 * Each panel state runs through initStatsView into one setPanelTo…State method, which toggles
 * section visibility and then redraws values from getCurrentTrack and the last accepted fix. Fixes
 * come from two local broadcast actions and, while no track is current and tracking is not paused,
 * from a handler loop that polls LastLocationFinder every mUpdateDelay ms. Accepted fixes are kept
 * in mCurrentLocationFix and drawn on the main looper. Track statistics broadcasts are turned into
 * a key/value map that feeds the same drawing path. startStatistics registers the receivers, and
 * stopStatistics or destroySlider removes them and stops the polling.
 */
package com.garlenix.android.tmt.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.api.ITrackerViewCallbacks;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.location.provider.LocationPrecision;
import com.garlenix.android.tmt.location.provider.LocationQualityChecker;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.UnitsUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is bound to one panel and its Context; apart from the constructor, every method
 * reads mSlidingPanel directly and so relies on the constructor having been given a non-null
 * layout.
 */
public class SlidingStats {
    private static final String LOGTAG = "SlidingStats";
    private Context mContext = null;
    private SlidingUpPanelLayout mSlidingPanel = null;
    private TextView mTvWaitingForGPS = null;
    private ITrackerViewCallbacks mTackerView = null;
    /**
     * Counts accepted fixes: handleLocationUpdate and updateBasicStats increment it, and
     * startStatistics and stopStatistics reset it to 0.
     */
    private int mLocReceivedCnt = 0;
    /**
     * Null means not registered; initTrackStatisticsReceiver only creates and registers a receiver
     * while this is null, and pauseReceivers sets it back to null.
     */
    private BroadcastReceiver mTrackStatisticsUpdateReceiver = null;
    private BroadcastReceiver mLocationUpdateReceiver = null;
    /**
     * Only read by updateBasicStats to pick the collapsed-slot margins; the constructor sets it
     * true, and setToInitialScreen or setButtonsAttached can change it.
     */
    private boolean mButtonsAttached = false;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * When true, checkLocationUpdatesNeeded returns false, so the polling loop will not start, or
     * stops at its next tick.
     */
    private boolean mActiveTrackingPaused = false;
    private LocationQualityChecker mLocationQualityChecker = null;
    private LocationPrecision mPrecision = null;

    private FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

    protected TrackerStateManager mTrackerStateMgr = null;

    private Handler mHandler = null;
    /**
     * Guards startLocationUpdates against queuing a second polling runnable; stopLocationUpdates
     * clears it, and the queued runnable checks it before every poll.
     */
    private boolean locationRequestRunning = false;

    /**
     * Milliseconds, used both as the delay before the first poll and as the period between polls.
     */
    private long mUpdateDelay;
    /**
     * The most recent accepted fix. startStatistics seeds it, and it is set to null when polling
     * is not needed or statistics stop; refreshLocation draws whatever it holds.
     */
    private Location mCurrentLocationFix = null;

    private AdView adView;

    protected enum ProviderStatus {
        Active,
        Disabled,
        Passive
    }

    /**
     * Initializes the panel layout which handles tracking statistics for the map view
     */
    public SlidingStats(SlidingUpPanelLayout slidingUpPanelLayout, boolean alreadyInVisibleState) {
        // With a null layout only an error is logged, and every field keeps its default value.
        if (slidingUpPanelLayout != null) {
            mSlidingPanel = slidingUpPanelLayout;
            mContext = mSlidingPanel.getContext();
            mButtonsAttached = true;
            mTrackerStateMgr = new TrackerStateManager(mContext);

            mLocationQualityChecker = new LocationQualityChecker(mContext);

            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

            // The waiting text starts hidden; updateBasicStats hides it again whenever a non-null
            // fix is drawn.
            mTvWaitingForGPS = (TextView) mSlidingPanel.findViewById(R.id.stat_waitingGPS_txt);
            if (mTvWaitingForGPS != null) {
                mTvWaitingForGPS.setVisibility(View.GONE);
            }
            // The no-argument Handler binds to the Looper of the thread running the constructor,
            // so the polling runnable runs on that thread.
            mHandler = new Handler();
            locationRequestRunning = false;

            // The resource supplies only the Remote Config key name; the delay value itself comes
            // from the fetched config.
            mUpdateDelay = mRemoteConfig.getLong(mContext.getString(R.string.app_rc_stats_location_update_delay));

            // true maps to HIDDEN and false maps to COLLAPSED, the same mapping that
            // setToInitialScreen uses.
            if (alreadyInVisibleState) {
                mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            // The anchor point is a fraction of the panel's slide range, so ANCHORED stops the
            // panel at 35% of its travel.
            mSlidingPanel.setAnchorPoint(0.35f);

            // Check in which state the panel is to properly initialize the stat fields of the panel
            initStatsView();
        } else {
            Log.e(LOGTAG, "Sliding stats panel couldn't be initialized. Provided layout was null!");
        }
    }

    /**
     * Converts the dp arguments to pixels and applies them only when the view's layout params
     * support margins; otherwise the call does nothing. requestLayout makes the new margins take
     * effect.
     */
    private void changeViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(dp2pixel(left), dp2pixel(top), dp2pixel(right), dp2pixel(bottom));
            view.requestLayout();
        }
    }

    private void changeViewPadding(View view, final int left, final int top, final int right, final int bottom) {
        view.setPadding(dp2pixel(left), dp2pixel(top), dp2pixel(right), dp2pixel(bottom));
        view.requestLayout();
    }

    /**
     * Swaps a child for a freshly inflated layoutId at the same index and with the same id, so
     * later findViewById calls for that id find the new view. Inflating with attachToRoot false
     * takes layout params from the parent while addView does the insertion. Callers must continue
     * with the returned view, because the old one is detached. Each call discards any text,
     * colours and margins set on the previous view.
     */
    private View changeViewLayout(View oldView, final int layoutId) {
        View newView = oldView;
        ViewGroup parent = (ViewGroup) oldView.getParent();

        int oldViewId = oldView.getId();
        int indexOfChildInParent = parent.indexOfChild(oldView);

        parent.removeView(oldView);

        LayoutInflater lf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newView = lf.inflate(layoutId, parent, false);
        newView.setId(oldViewId);

        parent.addView(newView, indexOfChildInParent);
        return newView;
    }

    /**
     * Returns true only when tracking is not paused and no track is current. A false result also
     * stops polling and clears the stored fix; for example, once a track with id 42 is current,
     * the next tick returns false and the loop ends.
     */
    private boolean checkLocationUpdatesNeeded() {
        boolean needsLocationUpdates = false;
        if (!mActiveTrackingPaused && getCurrentTrack() == null) {
            needsLocationUpdates = true;

        }

        if (!needsLocationUpdates) {
            stopLocationUpdates();
            mCurrentLocationFix = null;
        }

        return needsLocationUpdates;
    }

    /**
     * Same test as checkLocationUpdatesNeeded plus a non-null tracker callback, but without the
     * side effects.
     */
    private boolean checkUpdateMapPosition() {
        boolean needsLocationUpdates = false;

        if (mTackerView != null && !mActiveTrackingPaused && getCurrentTrack() == null) {
            needsLocationUpdates = true;

        }

        return needsLocationUpdates;
    }

    /**
     * Rounds half up to whole pixels: at density 2.0, 10 dp gives 20.5 and then 20 px; at density
     * 1.5, 5 dp gives 8.0 and then 8 px.
     */
    private int dp2pixel(int sizeInDP) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (sizeInDP * scale + 0.5f);
    }

    /**
     * A stored id of 0 means no current track. Track.build is called on every check, and nothing
     * is cached here.
     */
    private Track getCurrentTrack() {
        Track currentTrack = null;
        long trackId = mTrackerStateMgr.getCurrentTrackId();
        if (trackId != 0) {
            currentTrack = Track.build(trackId, mContext);
        }
        return currentTrack;
    }

    /**
     * The single-update request is made before the read, so the location handled here is whatever
     * LastLocationFinder already held at that moment.
     */
    private void getLastBestLocation() {
        Log.d(LOGTAG, "Triggered handler function -> getLastKnownLocation");
        LastLocationFinder.getInstance(mContext).requestSingleLocationUpdate();
        Location lastKnownLocation = LastLocationFinder.getInstance(mContext).getLastKnownLocation();

        // Handle this location if it is good enough
        if (mLocationQualityChecker.acceptableCurrentLocation(lastKnownLocation)) {
            handleLocationUpdate(lastKnownLocation);
        }
    }

    /**
     * Null fixes are ignored. A fix that passes the quality check becomes mCurrentLocationFix, and
     * the redraw is posted to the main looper because Android views may only be changed on the UI
     * thread, while this can be reached from a receiver or the polling handler.
     */
    private void handleLocationUpdate(final Location location) {
        if (location == null) {
            return;
        }

        if (mLocationQualityChecker.acceptableCurrentLocation(location)) {
            mLocReceivedCnt++;
            mCurrentLocationFix = location;

            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshLocation();
                }
            });
        }
    }

    /**
     * Only hides the banner container; the AdView itself is released by setPanelToExpandedState.
     */
    private void hideBannerAds() {
        if (mSlidingPanel != null) {
            LinearLayout layout = mSlidingPanel.findViewById(R.id.bannerLayout);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when the panel really is ANCHORED. The basic section is always shown and the
     * extended section hidden; track info and geo coordinates are exclusive, chosen by whether a
     * track is current.
     */
    private void initAnchoredStats() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            View viewStatsBasic = mSlidingPanel.findViewById(R.id.statsBasic);
            View viewStatsGeoLocation = mSlidingPanel.findViewById(R.id.statsGeoLocation);
            View viewStatsExtended = mSlidingPanel.findViewById(R.id.statsExtendedTrackInfo);
            View viewStatsBasicTrack = mSlidingPanel.findViewById(R.id.statsBasicTrackInfo);

            if (viewStatsBasic != null) {
                viewStatsBasic.setVisibility(View.VISIBLE);
            }
            if (getCurrentTrack() != null) {
                if (viewStatsBasicTrack != null) {
                    viewStatsBasicTrack.setVisibility(View.VISIBLE);
                }
                if (viewStatsGeoLocation != null) {
                    viewStatsGeoLocation.setVisibility(View.GONE);
                }
            } else {
                if (viewStatsBasicTrack != null) {
                    viewStatsBasicTrack.setVisibility(View.GONE);
                }
                if (viewStatsGeoLocation != null) {
                    viewStatsGeoLocation.setVisibility(View.VISIBLE);
                }
            }

            if (viewStatsExtended != null) {
                viewStatsExtended.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The container becomes visible only once an ad has loaded. The returned AdView is kept so
     * that the state methods can later pause, resume or destroy it.
     */
    private void initBannerAds() {
        if (mSlidingPanel != null) {
            final LinearLayout layout = mSlidingPanel.findViewById(R.id.bannerLayout);

            this.adView = AdControl.getBannerAds(mContext, layout, new AdListener() {
                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // Basic stats panel will be shown, no other sections
    private void initCollapsedStats() {
        // Acts only when the panel really is COLLAPSED; track info, geo coordinates and extended
        // sections are all hidden.
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            View viewStatsBasic = mSlidingPanel.findViewById(R.id.statsBasic);
            View viewStatsGeoLocation = mSlidingPanel.findViewById(R.id.statsGeoLocation);
            View viewStatsExtended = mSlidingPanel.findViewById(R.id.statsExtendedTrackInfo);
            View viewStatsBasicTrack = mSlidingPanel.findViewById(R.id.statsBasicTrackInfo);

            if (viewStatsBasic != null) {
                viewStatsBasic.setVisibility(View.VISIBLE);
            }
            if (viewStatsBasicTrack != null) {
                viewStatsBasicTrack.setVisibility(View.GONE);
            }
            if (viewStatsGeoLocation != null) {
                viewStatsGeoLocation.setVisibility(View.GONE);
            }

            if (viewStatsExtended != null) {
                viewStatsExtended.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when the panel really is EXPANDED. The basic section is hidden and the extended
     * section shown, with track info versus geo coordinates chosen as in the anchored state.
     */
    private void initExpandedStats() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            View viewStatsBasic = mSlidingPanel.findViewById(R.id.statsBasic);
            View viewStatsGeoLocation = mSlidingPanel.findViewById(R.id.statsGeoLocation);
            View viewStatsExtended = mSlidingPanel.findViewById(R.id.statsExtendedTrackInfo);
            View viewStatsBasicTrack = mSlidingPanel.findViewById(R.id.statsBasicTrackInfo);

            if (viewStatsBasic != null) {
                viewStatsBasic.setVisibility(View.GONE);
            }
            if (getCurrentTrack() != null) {
                if (viewStatsBasicTrack != null) {
                    viewStatsBasicTrack.setVisibility(View.VISIBLE);
                }
                if (viewStatsGeoLocation != null) {
                    viewStatsGeoLocation.setVisibility(View.GONE);
                }
            } else {
                if (viewStatsBasicTrack != null) {
                    viewStatsBasicTrack.setVisibility(View.GONE);
                }
                if (viewStatsGeoLocation != null) {
                    viewStatsGeoLocation.setVisibility(View.VISIBLE);
                }
            }

            if (viewStatsExtended != null) {
                viewStatsExtended.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Handles fixes broadcast locally under two actions, both routed to handleLocationUpdate.
     */
    private void initLocationUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlenix.android.tmt.GPS_LOCATION");
        filter.addAction("com.garlenix.android.tmt.LAST_BEST_LOCATION");

        if (mLocationUpdateReceiver == null) {
            mLocationUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("com.garlenix.android.tmt.GPS_LOCATION")
                            || action.equals("com.garlenix.android.tmt.LAST_BEST_LOCATION")) {
                        Bundle extras = intent.getExtras();
                        // The fix is read from the "LOCATION" parcelable extra; a missing extra
                        // gives null, which handleLocationUpdate ignores.
                        Location location = (Location) extras.getParcelable("LOCATION");

                        handleLocationUpdate(location);
                    } else {
                        Log.w(LOGTAG, "Intent " + intent.getAction() + " not handled");
                    }
                }
            };
            // Registration happens only when the receiver is first created, so repeated calls with
            // a live receiver register nothing twice.
            mLocalBroadcastManager.registerReceiver(mLocationUpdateReceiver, filter);
        }
    }

    /**
     * Dispatches on the panel's current state. Any state outside the four handled here leaves the
     * panel untouched.
     */
    private void initStatsView() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            setPanelToCollapsedState();
        } else {
            if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                setPanelToAnchoredState();
            } else {
                if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setPanelToExpandedState();
                } else {
                    if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        setPanelToHiddenState();
                    }
                }
            }
        }
    }

    /**
     * Turns each statistics broadcast into the map form read by the map overloads of
     * updateBasicTrackInfo and updateExtendedTrackInfo.
     */
    private void initTrackStatisticsReceiver() {
        IntentFilter filter = new IntentFilter("com.garlenix.android.tmt.model.TrackStatistics.STATISTICS_UPDATE");
        if (mTrackStatisticsUpdateReceiver == null) {
            mTrackStatisticsUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras = intent.getExtras();
                    // The value types (Long, Integer, Float) must match the casts in the map
                    // readers; a Float put under a key read as Long would fail when cast.
                    Map<String, Object> stats = new HashMap<String, Object>();

                    stats.put("trackId", extras.getLong("trackId"));
                    stats.put("locationCnt", extras.getInt("locationCnt"));
                    stats.put("avgSpeed", extras.getFloat("avgSpeed"));
                    stats.put("maxSpeed", extras.getFloat("maxSpeed"));
                    stats.put("totalDistance", extras.getFloat("totalDistance"));
                    stats.put("movingTime", extras.getLong("movingTime"));
                    stats.put("duration", extras.getLong("duration"));
                    stats.put("elevationMin", extras.getFloat("elevationMin"));
                    stats.put("elevationMax", extras.getFloat("elevationMax"));
                    stats.put("elevationGain", extras.getFloat("elevationGain"));
                    stats.put("elevationLoss", extras.getFloat("elevationLoss"));

                    // Broadcasts that arrive while no track is current are dropped without
                    // changing the panel.
                    if (getCurrentTrack() != null) {
                        updateStats(stats);
                    }
                }
            };
            mLocalBroadcastManager.registerReceiver(mTrackStatisticsUpdateReceiver, filter);
        }
    }

    /**
     * Both receivers are nulled after being unregistered so that resumeReceivers creates and
     * registers new ones.
     */
    private void pauseReceivers() {
        if (mTrackStatisticsUpdateReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mTrackStatisticsUpdateReceiver);
            mTrackStatisticsUpdateReceiver = null;
            mLocalBroadcastManager.unregisterReceiver(mLocationUpdateReceiver);
            mLocationUpdateReceiver = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        }
    };

    /**
     * Registers the preference listener, then creates each receiver only if it is currently
     * absent, so calling this twice registers nothing twice.
     */
    private void resumeReceivers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.registerOnSharedPreferenceChangeListener(mPrefsChangeListener);

        if (mTrackStatisticsUpdateReceiver == null) {
            initTrackStatisticsReceiver();
        }

        if (mLocationUpdateReceiver == null) {
            initLocationUpdateReceiver();
        }
    }

    /**
     * Draws the stored fix into the geo-coordinate and collapsed-basic views. With a null fix the
     * coordinates stay as they were, and only the margins are adjusted.
     */
    private void refreshLocation() {
        updateGeoLocation(mCurrentLocationFix);
        updateBasicStats(mCurrentLocationFix);
    }

    /**
     * Starts a self-requeuing poll on mHandler. With a delay of 5000, the first poll runs 5 s
     * after the call and then every 5 s while the flag stays set and checkLocationUpdatesNeeded
     * keeps returning true. Calls are ignored while a loop is running, when mHandler is null, or
     * when updates are not needed.
     */
    private void startLocationUpdates(final long updateDelay) {
        if (!locationRequestRunning) {
            if (mHandler != null) {
                if (checkLocationUpdatesNeeded()) {
                    locationRequestRunning = true;

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both checks are repeated on every tick: stopLocationUpdates clears
                            // the flag, and a false need has already cancelled the loop inside
                            // checkLocationUpdatesNeeded, so no new post is made.
                            if (locationRequestRunning) {
                                if (checkLocationUpdatesNeeded()) {
                                    getLastBestLocation();

                                    // Reposts the same runnable, which keeps exactly one poll
                                    // pending at a time.
                                    mHandler.postDelayed(this, updateDelay);
                                }
                            }
                        }
                    }, updateDelay);
                } else {
                    Log.w(LOGTAG, "Location updates are currently not needed");
                }
            } else {
                Log.e(LOGTAG, "Can't start location updates. Handler is null");
            }
        } else {
            Log.w(LOGTAG, "Location updates already running");
        }
    }

    /**
     * This clears the flag and removes any polling runnable still queued on the handler.
     */
    private void stopLocationUpdates() {
        locationRequestRunning = false;
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // the polling runnable.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //
    // Location related updates
    //
    private void updateBasicStats(Location location) {
        // Fills the three collapsed slots with speed, altitude and accuracy from the given fix,
        // then sets their margins according to the panel state.
        View viewCollapsedKeyValStat1 = mSlidingPanel.findViewById(R.id.collapsedKeyValStat1);
        View viewCollapsedKeyValStat2 = mSlidingPanel.findViewById(R.id.collapsedKeyValStat2);
        View viewCollapsedKeyValStat3 = mSlidingPanel.findViewById(R.id.collapsedKeyValStat3);

        if (location != null) {
            if (mTvWaitingForGPS != null) {
                mTvWaitingForGPS.setVisibility(View.GONE);
            }
            if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (mButtonsAttached) {
                }
            }

            if (viewCollapsedKeyValStat1 != null) {
                // The slot is re-inflated on every redraw, and the local variable is reassigned so
                // that the lookups below and the margin calls at the end work on the attached
                // view.
                viewCollapsedKeyValStat1 = changeViewLayout(viewCollapsedKeyValStat1, R.layout.stats_map_key_value_container_medium);

                TextView tvCollapsedLabel = (TextView) viewCollapsedKeyValStat1.findViewById(R.id.stats_label);
                TextView tvCollapsedValue = (TextView) viewCollapsedKeyValStat1.findViewById(R.id.stats_value);
                TextView tvCollapsedUnit = (TextView) viewCollapsedKeyValStat1.findViewById(R.id.stats_unit);

                tvCollapsedLabel.setText(mContext.getResources().getString(R.string.label_speed));
                tvCollapsedValue.setText(UnitsUtils.formatSpeed(mContext, location.getSpeed(), false));
                tvCollapsedUnit.setText(UnitsUtils.getSpeedUnit(mContext));
            }

            if (viewCollapsedKeyValStat2 != null) {
                viewCollapsedKeyValStat2 = changeViewLayout(viewCollapsedKeyValStat2, R.layout.stats_map_key_value_container_medium);

                TextView tvCollapsedLabel = (TextView) viewCollapsedKeyValStat2.findViewById(R.id.stats_label);
                TextView tvCollapsedValue = (TextView) viewCollapsedKeyValStat2.findViewById(R.id.stats_value);
                TextView tvCollapsedUnit = (TextView) viewCollapsedKeyValStat2.findViewById(R.id.stats_unit);

                tvCollapsedLabel.setText(mContext.getResources().getString(R.string.label_altitude));
                tvCollapsedValue.setText(UnitsUtils.formatAltitude(mContext, (float) location.getAltitude(), false));
                tvCollapsedUnit.setText(UnitsUtils.getAltitudeUnits(mContext));
            }

            if (viewCollapsedKeyValStat3 != null) {
                viewCollapsedKeyValStat3 = changeViewLayout(viewCollapsedKeyValStat3, R.layout.stats_map_key_value_container_medium);

                TextView tvCollapsedLabel = (TextView) viewCollapsedKeyValStat3.findViewById(R.id.stats_label);
                TextView tvCollapsedValue = (TextView) viewCollapsedKeyValStat3.findViewById(R.id.stats_value);
                TextView tvCollapsedUnit = (TextView) viewCollapsedKeyValStat3.findViewById(R.id.stats_unit);

                tvCollapsedLabel.setText(mContext.getResources().getString(R.string.label_accuracy));
                if (location != null) {
                    // Colours the accuracy by comparing it with the configured precision: for
                    // example, with a precision value of 20, an accuracy of 12 shows the positive
                    // colour and 35 shows the negative colour.
                    if (location.getAccuracy() <= LocationPrecision.getInstance(mContext).getAccuracy()) {
                        tvCollapsedValue.setTextColor(ContextCompat.getColor(
                                mContext, R.color.statusViewPositive));
                        tvCollapsedUnit.setTextColor(ContextCompat.getColor(
                                mContext, R.color.statusViewPositive));
                    } else {
                        tvCollapsedValue.setTextColor(ContextCompat.getColor(
                                mContext, R.color.statusViewNegative));
                        tvCollapsedUnit.setTextColor(ContextCompat.getColor(
                                mContext, R.color.statusViewNegative));
                    }
                }

                tvCollapsedValue.setText(String.valueOf(UnitsUtils.formatDistance(mContext, location.getAccuracy(), false)));
                tvCollapsedUnit.setText(UnitsUtils.getDistanceUnits(mContext, location.getAccuracy()));
            }

            mLocReceivedCnt++;
        }


        // ANCHORED with buttons attached, or EXPANDED, gives top 20 dp and bottom 10 dp; any other
        // state with buttons attached gives top 10 dp and bottom 5 dp; otherwise margins are left
        // unchanged.
        if ((mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED && mButtonsAttached)
                || (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
            changeViewMargins(viewCollapsedKeyValStat1, 0, 10 * 2, 0, 5 * 2);
            changeViewMargins(viewCollapsedKeyValStat2, 0, 10 * 2, 0, 5 * 2);
            changeViewMargins(viewCollapsedKeyValStat3, 0, 10 * 2, 0, 5 * 2);
        } else {
            if (mButtonsAttached) {
                changeViewMargins(viewCollapsedKeyValStat1, 0, 10, 0, 5);
                changeViewMargins(viewCollapsedKeyValStat2, 0, 10, 0, 5);
                changeViewMargins(viewCollapsedKeyValStat3, 0, 10, 0, 5);
            } else {
                // Do nothing
            }
        }
    }

    /**
     * Latitude and longitude are narrowed to float before formatting, which limits them to float
     * precision. Nothing is drawn if the fix or either view is missing.
     */
    private void updateGeoLocation(Location location) {
        TextView tvLat = (TextView) mSlidingPanel.findViewById(R.id.stats_value_lat);
        TextView tvLng = (TextView) mSlidingPanel.findViewById(R.id.stats_value_lng);

        if (location != null && tvLat != null && tvLng != null) {
            String lat = String.valueOf(UnitsUtils.formatGeoCoords(mContext, (float) location.getLatitude(), true));
            String lng = String.valueOf(UnitsUtils.formatGeoCoords(mContext, (float) location.getLongitude(), false));

            tvLat.setText(lat);
            tvLng.setText(lng);
        }
    }

    //
    // Update all the stats
    //
    private void updateBasicTrackInfo(Track track) {
        // A null track leaves the map empty, which makes the map overload show zero moving time
        // and zero distance.
        Map<String, Object> stats = new HashMap<String, Object>();

        if (track != null) {
            stats.put("totalDistance", track.getDistance());
            stats.put("movingTime", track.getMovingTime());
            stats.put("duration", track.getDuration());
        }

        updateBasicTrackInfo(stats);
    }

    /**
     * A null track leaves the map empty, which makes the map overload show zeros and the
     * elevation-min placeholder.
     */
    private void updateExtendedTrackInfo(Track track) {
        Map<String, Object> stats = new HashMap<String, Object>();

        if (track != null) {
            stats.put("avgSpeed", track.getAvgSpeed());
            stats.put("maxSpeed", track.getMaxSpeed());
            stats.put("totalDistance", track.getDistance());
            stats.put("movingTime", track.getMovingTime());
            stats.put("duration", track.getDuration());
            stats.put("elevationMin", track.getMinElevation());
            stats.put("elevationMax", track.getMaxElevation());
            stats.put("elevationGain", track.getElevationGain());
            stats.put("elevationLoss", track.getElevationLoss());
        }

        updateExtendedTrackInfo(stats);
    }

    /**
     * Used by the anchored, collapsed and expanded state methods: it redraws the stored fix first,
     * then both track sections, from the Track object.
     */
    private void updateStats(Track track) {
        refreshLocation();

        updateBasicTrackInfo(track);
        updateExtendedTrackInfo(track);
    }

    /**
     * A null or empty map shows zero moving time and zero distance. A non-empty map must hold a
     * Long "duration" and "movingTime" and a Float "totalDistance", because the casts unbox them
     * directly.
     */
    private void updateBasicTrackInfo(Map<String, Object> stats) {
        long movingTime = 0, duration;
        float totalDistance = 0.0f;

        if (stats != null && stats.size() > 0) {
            duration = (Long) stats.get("duration");
            movingTime = (Long) stats.get("movingTime");
            totalDistance = (Float) stats.get("totalDistance");
        }

        View viewDurationKeyValStat = mSlidingPanel.findViewById(R.id.durationKeyValStat);
        if (viewDurationKeyValStat != null) {
            TextView tvLabel = (TextView) viewDurationKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewDurationKeyValStat.findViewById(R.id.stats_value);

            tvLabel.setText(mContext.getResources().getString(R.string.label_track_moving_time));
            // This slot shows movingTime, not duration.
            tvValue.setText(TrackMyTrip.formatDurationFromMilliseconds(movingTime));
        }

        View viewDistanceKeyValStat = mSlidingPanel.findViewById(R.id.distanceKeyValStat);
        if (viewDistanceKeyValStat != null) {
            TextView tvLabel = (TextView) viewDistanceKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewDistanceKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewDistanceKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.label_track_distance));
            tvValue.setText(String.valueOf(UnitsUtils.formatDistance(mContext, totalDistance, false)));
            tvUnit.setText(UnitsUtils.getDistanceUnits(mContext, totalDistance));
        }
    }

    /**
     * A null or empty map shows zero speeds and elevations, with the minimum reduced to 0 by the
     * placeholder check below. A non-empty map must hold all six Float keys read here.
     */
    private void updateExtendedTrackInfo(Map<String, Object> stats) {
        float maxSpeed = 0.0f;
        float avgSpeed = 0.0f;
        // A placeholder for "no minimum yet"; the same literal is compared again before display,
        // so both places must stay identical.
        float elevationMin = 2.1474836E9f;
        float elevationMax = 0.0f;
        float elevationGain = 0.0f;
        float elevationLoss = 0.0f;


        if (stats != null && stats.size() > 0) {
            maxSpeed = (Float) stats.get("maxSpeed");
            avgSpeed = (Float) stats.get("avgSpeed");
            elevationMin = (Float) stats.get("elevationMin");
            elevationMax = (Float) stats.get("elevationMax");
            elevationGain = (Float) stats.get("elevationGain");
            elevationLoss = (Float) stats.get("elevationLoss");
        }

        View viewMaxSpeedKeyValStat = mSlidingPanel.findViewById(R.id.maxSpeedKeyValStat);
        if (viewMaxSpeedKeyValStat != null) {
            TextView tvLabel = (TextView) viewMaxSpeedKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewMaxSpeedKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewMaxSpeedKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.label_track_max_speed));
            tvValue.setText(String.valueOf(UnitsUtils.formatSpeed(mContext, maxSpeed, false)));
            tvUnit.setText(UnitsUtils.getSpeedUnit(mContext));
        }

        View viewAvgSpeedKeyValStat = mSlidingPanel.findViewById(R.id.avgSpeedKeyValStat);
        if (viewAvgSpeedKeyValStat != null) {
            TextView tvLabel = (TextView) viewAvgSpeedKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewAvgSpeedKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewAvgSpeedKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.label_track_avg_speed));
            tvValue.setText(String.valueOf(UnitsUtils.formatSpeed(mContext, avgSpeed, false)));
            tvUnit.setText(UnitsUtils.getSpeedUnit(mContext));
        }

        View viewMinHeightKeyValStat = mSlidingPanel.findViewById(R.id.minHeightKeyValStat);
        if (viewMinHeightKeyValStat != null) {
            TextView tvLabel = (TextView) viewMinHeightKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewMinHeightKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewMinHeightKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.view_track_item_elevation_min));

            // The initial minimum elevation value means there is no elevation information;
            // show 0 in that case.
            if (elevationMin == 2.1474836E9f) {
                elevationMin = 0.0f;
            }

            tvValue.setText(String.valueOf(UnitsUtils.formatAltitude(mContext, elevationMin, false)));
            tvUnit.setText(UnitsUtils.getAltitudeUnits(mContext));
        }

        View viewMaxHeightKeyValStat = mSlidingPanel.findViewById(R.id.maxHeightKeyValStat);
        if (viewMaxHeightKeyValStat != null) {
            TextView tvLabel = (TextView) viewMaxHeightKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewMaxHeightKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewMaxHeightKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.view_track_item_elevation_max));
            tvValue.setText(String.valueOf(UnitsUtils.formatAltitude(mContext, elevationMax, false)));
            tvUnit.setText(UnitsUtils.getAltitudeUnits(mContext));
        }

        View viewElevationGainKeyValStat = mSlidingPanel.findViewById(R.id.elevationGainKeyValStat);
        if (viewElevationGainKeyValStat != null) {
            TextView tvLabel = (TextView) viewElevationGainKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewElevationGainKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewElevationGainKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.view_track_item_elevation_gain));
            tvValue.setText(String.valueOf(UnitsUtils.formatAltitude(mContext, elevationGain, false)));
            tvUnit.setText(UnitsUtils.getAltitudeUnits(mContext));
        }

        View viewElevationLossKeyValStat = mSlidingPanel.findViewById(R.id.elevationLossKeyValStat);
        if (viewElevationLossKeyValStat != null) {
            TextView tvLabel = (TextView) viewElevationLossKeyValStat.findViewById(R.id.stats_label);
            TextView tvValue = (TextView) viewElevationLossKeyValStat.findViewById(R.id.stats_value);
            TextView tvUnit = (TextView) viewElevationLossKeyValStat.findViewById(R.id.stats_unit);

            tvLabel.setText(mContext.getResources().getString(R.string.view_track_item_elevation_loss));
            tvValue.setText(String.valueOf(UnitsUtils.formatAltitude(mContext, elevationLoss, false)));
            tvUnit.setText(UnitsUtils.getAltitudeUnits(mContext));
        }
    }

    /**
     * Entry point for statistics broadcasts: it redraws the stored fix, then both track sections
     * from the map.
     */
    private void updateStats(Map<String, Object> stats) {
        refreshLocation();

        updateBasicTrackInfo(stats);
        updateExtendedTrackInfo(stats);
    }

    /**
     * Cleanup the receivers and the location updates of the sliding info panel
     */
    public void destroySlider() {
        stopStatistics();
    }

    /**
     * Handle the paused state of the tracker. The current track has to be updated once more.
     */
    public void pausedTracking() {

        // The track's statistics are recalculated before the paused flag is set. With the flag
        // set, the redraw that follows does not restart polling, and a running loop ends at its
        // next tick.
        Track currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            currentTrack.calculateTrackStatistics();
        }

        mActiveTrackingPaused = true;
        initStatsView();
    }

    /**
     * Re-initialize the panel for its current state.
     */
    public void resetStatistics() {
        initStatsView();
    }

    /**
     * Only takes effect at the next updateBasicStats call, where it changes the margins.
     */
    public void setButtonsAttached(boolean attached) {
        mButtonsAttached = attached;
    }

    /**
     * Pauses the ad only if the panel is actually ANCHORED, then redraws; no location polling is
     * started from this state.
     */
    public void setPanelToAnchoredState() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            if (adView != null) {
                adView.pause();
            }
        }

        initAnchoredStats();
        updateStats(getCurrentTrack());
    }

    /**
     * Of the four state methods, this is the only one that starts polling; startLocationUpdates
     * does nothing if a loop is already running or updates are not needed.
     */
    public void setPanelToCollapsedState() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (adView != null) {
                adView.pause();
            }
        }

        initCollapsedStats();
        updateStats(getCurrentTrack());

        startLocationUpdates(mUpdateDelay);
    }

    /**
     * When ads are enabled and the panel is EXPANDED, the banner is created once and resumed
     * afterwards. Any other case destroys the AdView, hides its container and clears the
     * reference, so the next expanded state builds a new one.
     */
    public void setPanelToExpandedState() {
        if (AdControl.showAds(mContext) && mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (adView == null) {
                initBannerAds();
            } else {
                adView.resume();
            }
        } else {
            if (adView != null) {
                adView.destroy();
            }
            hideBannerAds();
            adView = null;
        }

        initExpandedStats();
        updateStats(getCurrentTrack());
    }

    /**
     * Only pauses the ad; no sections are changed and nothing is redrawn in the hidden state.
     */
    public void setPanelToHiddenState() {
        if (mSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            if (adView != null) {
                adView.pause();
            }
        }
    }

    /**
     * Resets the panel to HIDDEN or COLLAPSED, recalculates the current track's statistics, and
     * only then redraws, so the new values are what gets shown.
     */
    public void setToInitialScreen(boolean buttonsAttached, boolean alreadyInVisibleState) {
        if (alreadyInVisibleState) {
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        setButtonsAttached(buttonsAttached);
        Track currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            currentTrack.calculateTrackStatistics();
        }

        initStatsView();
    }

    /**
     * Activate the receivers to update and receive the tracking relevant statistics
     */
    public void startStatistics(ITrackerViewCallbacks trackerView) {
        // The counter and the callback reference are reset or replaced before anything is drawn.
        mLocReceivedCnt = 0;
        mTackerView = trackerView;

        // A tracking status of 1003 sets the paused flag; any other status clears it.
        if (mTrackerStateMgr.getTrackingStatus() == 1003) {
            mActiveTrackingPaused = true;
        } else {
            mActiveTrackingPaused = false;
        }

        // Seeds the fix so that initStatsView can draw a location immediately, before any
        // broadcast or poll arrives. This seed skips the quality check that later fixes go
        // through.
        mCurrentLocationFix = LastLocationFinder.getInstance(mContext).getLastKnownLocation();

        initStatsView();
        // The receivers are registered only after the view has been initialized.
        resumeReceivers();
    }

    /**
     * Handle the started state of the currently selected tracker.
     */
    public void startedTracking() {
        // Clears the paused flag but redraws only when the tracker reports itself active.
        mActiveTrackingPaused = false;
        if (mTrackerStateMgr.isTrackerActive()) {
            initStatsView();
        }
    }

    /**
     * De-activate the receivers to update and receive the tracking relevant statistics
     */
    public void stopStatistics() {
        // Receivers are removed before polling stops, and the stored fix is cleared last, so a
        // later startStatistics seeds a new one.
        mLocReceivedCnt = 0;
        pauseReceivers();
        stopLocationUpdates();
        mCurrentLocationFix = null;
    }

    /**
     * Switch the statistics panel from active to default state after tracking was stopped.
     */
    public void stoppedTracking(boolean alreadyInVisibleState) {
        // A panel that is already visible keeps its state and is only redrawn. Otherwise it
        // returns to COLLAPSED with buttons detached, which then starts polling if updates are
        // needed.
        mActiveTrackingPaused = false;

        if (alreadyInVisibleState) {
            resetStatistics();
        } else {
            setToInitialScreen(false, false);
        }
    }
}
