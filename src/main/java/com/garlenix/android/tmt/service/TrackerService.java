/*
 * Runs as a foreground service that records location fixes into the active track and can forward
 * them for live sharing. Fixes reach it in two ways: through locationListener, registered with the
 * provider chosen in onCreate (fused or GPS, swapped when the pref_fused_locations preference
 * changes), or through local broadcasts. Both paths pass each fix to a single-thread executor,
 * which runs onLocationChangedAsync. That method filters each fix, appends it to the track,
 * rebroadcasts it and publishes it through RealTimeSharer. Bound clients start, pause, resume and
 * end tracks, and control sharing, through the ITrackerService methods; the recording status is
 * persisted through TrackerStateManager and read back on each isRecording call. startGps and
 * stopGps pair listener registration with a partial wake lock, while a handler loop re-registers
 * the listener every minute during recording.
 */
package com.garlenix.android.tmt.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.location.provider.LocationPrecision;
import com.garlenix.android.tmt.location.provider.LocationQualityChecker;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.utils.LocationUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the tracker service. The class extends Service and implements ResultCallback<Status>.
 */
public class TrackerService extends Service implements ResultCallback<Status>, ITrackerService {
    /**
     * This action is triggered when the tracker service is to be started.
     */
    public static final String ACTION_START_SERVICE = "com.garlenix.android.tmt.action.START_SERVICE";
    /**
     * This action is triggered when the user requested the start of a new track.
     */
    public static final String ACTION_START_NEW_TRACK = "com.garlenix.android.tmt.action.START_NEW_TRACK";
    /**
     * This action is triggered when the user requested to end the current track.
     */
    public static final String ACTION_END_CURRENT_TRACK = "com.garlenix.android.tmt.action.END_CURRENT_TRACK";
    /**
     * This action is triggered when the user requested to pause the current track.
     */
    public static final String ACTION_PAUSE_CURRENT_TRACK = "com.garlenix.android.tmt.action.PAUSE_CURRENT_TRACK";
    /**
     * This action is triggered when the user requested to resume the current track.
     */
    public static final String ACTION_RESUME_CURRENT_TRACK = "com.garlenix.android.tmt.action.RESUME_CURRENT_TRACK";
    /**
     * This action is triggered when a request for removing data is given.
     */
    public static final String INTENT_REMOVE_DATA = "com.garlenix.android.tmt.action.INTENT_REMOVE_DATA";
    /**
     * This action is triggered when the user requested to start live sharing.
     */
    public static final String ACTION_START_LIVE_SHARING = "com.garlenix.android.tmt.action.START_LIVE_SHARING";
    /**
     * This action is triggered when the user requested to stop live sharing.
     */
    public static final String ACTION_STOP_LIVE_SHARING = "com.garlenix.android.tmt.action.STOP_LIVE_SHARING";
    /**
     * This action is triggered when the user requested to switch from live location sharing to live track sharing.
     */
    public static final String ACTION_SWITCH_LIVE_SHARING = "com.garlenix.android.tmt.action.SWITCH_LIVE_SHARING";
    /**
     * Also serves as the tag of the wake lock created in acquireWakeLock.
     */
    private static final String LOGTAG = "TrackerService";
    /**
     * Channel id used both by initChannels and by the notification built in showNotification; on
     * Android 8 and later a notification is only shown on a channel that exists, so the two uses
     * must match.
     */
    private static final String NOTIFICATION_CHANNEL_TMT = "TrackMyTrip";
    private static final String NOTIFICATION_CHANNEL_TMT_TITLE = "Track My Trip";
    private static final String NOTIFICATION_CHANNEL_TMT_DESC = "Notifications or the Track My Trip App";
    /**
     * Id passed to startForeground and later to cancel in stopNotification, so both act on the
     * same notification.
     */
    private static final int NOTIFICATION_START_GPS = 1;
    /**
     * Period of registerLocationRunnable: 1 * 60 * 1000 = 60 000 ms.
     */
    private static final long ONE_MINUTE = 1 * 60 * 1000;
    private static final long ONE_SECOND = 1 * 1000;
    ///////////////////////////////////////////////
    // Instance variables
    ///////////////////////////////////////////////
    private final IBinder mBinder = new TrackerServiceBinder();
    // keep track of listeners
    private IntentFilter broadcastReceiverFilter = new IntentFilter();
    /**
     * Holds 1 after startGps and 0 after stopGps; handleStartCommand reads it when the service
     * restarts. It is created near the end of onCreate, so startGps and stopGps depend on onCreate
     * having run.
     */
    private AppStateManager mAppState = null;
    /**
     * Replaced with a fresh instance on every pause and resume call, so the comparison against the
     * current best location starts over for each recording segment.
     */
    private LocationQualityChecker mLocationQualityChecker;
    /**
     * Null until startGps first acquires it; releaseWakeLock sets it back to null only after
     * releasing a held lock.
     */
    private WakeLock wakeLock = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Context mContext;
    /**
     * Local copy of the share token; isSharing compares it with the persisted token and resyncs
     * it, and stopping a share clears it.
     */
    private ShareToken mShareToken;
    /**
     * Makes handleStartCommand show the foreground notification only on the first
     * ACTION_START_SERVICE it handles.
     */
    private boolean mServiceRunning;
    /**
     * Either a FusedLocationProvider or a GPSLocationProvider; both are built with the looper of
     * the handler created in onCreate.
     */
    private ITMTLocationProvider mTMTLocationProvider;
    private Handler handler;
    /**
     * A single thread, so fixes are processed one at a time in the order they arrive. onDestroy
     * shuts it down, and the submit paths check for that.
     */
    private ExecutorService executorService;
    // shared preferences
    private OnSharedPreferenceChangeListener mPrefsChangeListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Reacts only to the provider-choice preference. The old provider is stopped first,
            // which removes its listener registration and releases the wake lock; startGps then
            // registers with the new one.
            if (key.equals("pref_fused_locations")) {
                boolean useFused = sharedPreferences.getBoolean(key, false);
                Log.d(LOGTAG, "Preference " + key + " set to " + useFused);
                stopGps();

                if (useFused) {
                    Log.d(LOGTAG, "Using Fused Locations for tracking");
                    // Uses the same handler looper as the provider created in onCreate, so
                    // callbacks keep arriving on the same thread after the swap.
                    mTMTLocationProvider = new FusedLocationProvider(TrackerService.this, handler.getLooper());
                } else {
                    Log.d(LOGTAG, "Using GPS Locations for tracking");
                    mTMTLocationProvider = new GPSLocationProvider(TrackerService.this, handler.getLooper());
                }

                startGps();
            }
        }
    };
    private LocationListener locationListener = new LocationListener() {

        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onLocationChanged(android.location
         * .Location)
         */
        @Override
        public void onLocationChanged(final Location location) {
            // Skips the fix when no provider exists or after onDestroy has shut the executor down;
            // calling submit on a shut-down executor throws RejectedExecutionException.
            if ((mTMTLocationProvider != null) && (executorService != null) &&
                    (!executorService.isShutdown()) && (!executorService.isTerminated())) {
                // Moves the filtering and the track reads and writes of onLocationChangedAsync off
                // the thread that delivers the callback.
                executorService.submit(new Runnable() {
                    public void run() {
                        onLocationChangedAsync(location);
                    }
                });
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onProviderDisabled(java.lang.String
         * )
         */
        @Override
        public void onProviderDisabled(final String provider) {
            Log.i(LOGTAG, "GPS Location provider " + provider + " disabled");
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onProviderEnabled(java.lang.String
         * )
         */
        @Override
        public void onProviderEnabled(final String provider) {
            Log.i(LOGTAG, "GPS Location provider " + provider + " enabled");
        }

        /*
         * (non-Javadoc)
         *
         * @see android.location.LocationListener#onStatusChanged(java.lang.String,
         * int, android.os.Bundle)
         */
        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            Log.i(LOGTAG, "GPS Location provider " + provider + " status changed. status=" + status);
        }
    };
    /**
     * Polling interval last passed to requestLocationUpdates. onLocationChangedAsync compares it
     * with the policy's desired interval to decide whether to register again.
     */
    private long currentRecordingInterval;
    /**
     * Persistent store of the tracking status, current track id and share token; isRecording and
     * isSharing query it on every call rather than caching values.
     */
    private TrackerStateManager trackerStateMgr;

    ///////////////////////////////////////////////
    // Stuff to handle activity recognition
    ///////////////////////////////////////////////
    private BroadcastReceiver messageReceiver;
    /**
     * Id of the track that receives fixes; 0 means there is none. It changes only through
     * updateRecordingState, apart from being restored in onCreate.
     */
    private long recordingTrackId;

    // Flag, keeping track of a paused recording of a trip
    private boolean recordingTrackPaused;
    /**
     * Registers the listener again every minute while recording and not paused, so the policy's
     * current interval and minimum distance take effect even when no accepted fix arrives to
     * trigger the interval check in onLocationChangedAsync.
     */
    private final Runnable registerLocationRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording() && !isPaused()) {
                registerLocationListener();
            }

            // Reposts itself whatever the state, so the loop keeps running until onDestroy removes
            // the callback.
            handler.postDelayed(this, ONE_MINUTE);
        }
    };
    /**
     * Set and cleared by the 0.224 speed threshold in onLocationChangedAsync. While it is set,
     * further slow fixes are dropped, so a stop is stored as a single point.
     */
    private boolean isIdle;
    /**
     * Reset by startRecording and set by the first accepted fix afterwards. While it is false,
     * getLastValidTrackPointInCurrentSegment returns null, so no time delta or derived speed spans
     * the gap before a resume.
     */
    private boolean currentSegmentHasLocation;
    private Location lastLocation;

    /**
     * Result callback for adding or removing activity detection.
     *
     * @param status Represents if the activity detection was added or removed.
     */
    public void onResult(Status status) {
        // Only logs the outcome; recording does not depend on this result.
        if (status.isSuccess()) {
            Log.i(LOGTAG, "Activity Recognition status received: " + status.getStatusMessage());
        } else {
            Log.e(LOGTAG, "Error adding or removing activity detection: " + status.getStatusMessage());
        }
    }


    /**
     * Utility method to acquire the wake lock for the service.
     *
     * @param context
     * @param wakeLock
     */
    private static WakeLock acquireWakeLock(Context context, WakeLock wakeLock) {
        Log.i(LOGTAG, "Acquiring wake lock.");

        try {
            // The lock comes from the system PowerManager; if that service is missing, the
            // passed-in lock is returned unchanged and may be null.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                Log.e(LOGTAG, "Power manager null.");
                return wakeLock;
            }

            // Reuses an existing lock object, so the same instance that was acquired is the one
            // releaseWakeLock later releases.
            if (wakeLock == null) {
                // Create a new wake lock if we haven't made one yet.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOGTAG);
                if (wakeLock == null) {
                    Log.e(LOGTAG, "Cannot create a new wake lock.");
                    return null;
                }
            }

            // ensure we don't acquire the wakelock twice
            if (!wakeLock.isHeld()) {
                // Acquired without a timeout, so the lock is held until releaseWakeLock runs from
                // stopGps or onDestroy.
                wakeLock.acquire();

                // Check before complaining.
                if (!wakeLock.isHeld()) {
                    Log.e(LOGTAG, "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as the SecurityException raised when the wake lock permission
            // is missing, are only logged. startGps then still registers the listener, without a
            // held lock.
            Log.e(LOGTAG, e.getMessage(), e);
        }

        // The caller assigns this back to its field, which is how a newly created lock is kept.
        return wakeLock;
    }

    /**
     * Called internally to end the recording of a trip.
     *
     * @param shutdown
     * @param trackId
     */
    private void endRecording(final boolean shutdown, long trackId) {
        // Both ending and pausing arrive here after updateRecordingState has already written the
        // new status; this step only detaches the provider and releases the wake lock.
        stopGps();
    }

    /**
     * Returns null while the current segment has no accepted fix yet. This keeps the first fix
     * after a start or resume from being compared with a point recorded before the pause.
     */
    private Location getLastValidTrackPointInCurrentSegment(Track currentTrack) {
        if (currentTrack != null && !currentSegmentHasLocation) {
            return null;
        }
        return currentTrack.getLastValidTrackLocation();
    }

    /**
     * Handles two cases. An explicit ACTION_START_SERVICE shows the foreground notification once.
     * Any other call, including the null intent the system sends on a restart, brings the provider
     * back if the stored state says it was running.
     */
    private void handleStartCommand(Intent intent, int startId) {
        if (intent != null && intent.getAction().equals(ACTION_START_SERVICE)) {
            // defensive start-up first
            Log.i(LOGTAG, "Handle ACTION_START_SERVICE  - already running: " + mServiceRunning);

            if (!mServiceRunning) {
                // Send a notification that we're alive
                mServiceRunning = true;
                showNotification();
            }
        } else {
            Log.i(LOGTAG, "Handle default (system restart)  - already running: " + mServiceRunning);
            Log.i(LOGTAG, "--> tracker state: " + mAppState.getTrackingState());
            Log.i(LOGTAG, "--> gps active: " + mAppState.getGPSProviderActive());

            // 1 is the value startGps stores. Calling stopGps first clears any stale registration
            // and lock before startGps registers again and reacquires the lock.
            if (mAppState.getTrackingState() == 1) {
                // restart the provider
                // although we are already running is state sync is needed
                stopGps();
                startGps();
            }
        }
    }

    /**
     * Builds the filter and the receiver; onCreate calls this before passing both to
     * registerReceiver.
     */
    private void initMessageReceiver() {
        broadcastReceiverFilter.addAction("com.garlenix.android.tmt.ACTIVITY_RECOGNITION_DATA");
        broadcastReceiverFilter.addAction("com.garlenix.android.tmt.FUSED_LOCATION");
        broadcastReceiverFilter.addAction("com.garlenix.android.tmt.LAST_BEST_LOCATION");
        broadcastReceiverFilter.addAction("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED");
        broadcastReceiverFilter.addAction("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STOPPED");
        messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.garlenix.android.tmt.ACTIVITY_RECOGNITION_DATA")) {
                    // Activity recognition data is only logged and does not affect recording.
                    String text = "Activity: " + intent.getStringExtra("Activity") + ", Confidence: " + intent.getExtras().getInt("Confidence");
                    Log.d(LOGTAG, text);
                }


                // Fixes delivered by broadcast go through the same executor path as listener
                // callbacks, so both sources are filtered the same way.
                if (intent.getAction().equals("com.garlenix.android.tmt.FUSED_LOCATION") || intent.getAction().equals("com.garlenix.android.tmt.LAST_BEST_LOCATION")) {
                    final Location location = intent.getExtras().getParcelable("LOCATION");
                    if (location != null) {
                        String text = "Location lat: " + location.getLatitude() + " lng: " + location.getLongitude() + " acc: " + location.getAccuracy();
                        Log.d(LOGTAG, text);

                        if ((mTMTLocationProvider != null) && (executorService != null) &&
                                (!executorService.isShutdown()) && (!executorService.isTerminated())) {
                            executorService.submit(new Runnable() {
                                public void run() {
                                    onLocationChangedAsync(location);
                                }
                            });
                        }
                    }
                }

                // When sharing ends elsewhere, the local token is cleared. The provider keeps
                // running only while a track is recording or paused, because recording still needs
                // fixes.
                if (intent.getAction().equals("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED") || intent.getAction().equals("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STOPPED")) {
                    mShareToken = null;

                    // stopLocationUpdates gps if we not recording
                    // or if we a not shared via live tracking
                    // - not recording, but live tracking
                    if ((!isRecording()) && (!isPaused())) {
                        stopGps();
                    }
                }
            }
        };
    }

    /**
     * Adds the fix to the track and persists it, broadcasts it locally as GPS_LOCATION, and
     * publishes it when both a shared track id and a share token are stored.
     */
    private void insertLocation(Track track, Location location, Location lastValidTrackPoint) {
        if (location != null) {
            // A fix whose timestamp equals that of the last valid point is skipped, so a fix
            // repeated with the same time is stored only once.
            if (lastValidTrackPoint == null || lastValidTrackPoint.getTime() != location.getTime()) {
                track.addTrackLocation(new TrackerLocation(location, track.getId()));
                track.update();
                Intent intent = new Intent("com.garlenix.android.tmt.GPS_LOCATION");
                intent.putExtra("LOCATION", location);
                mLocalBroadcastManager.sendBroadcast(intent);

                String shareId = trackerStateMgr.getRttSharedTrackId();
                ShareToken token = trackerStateMgr.getRttSharedToken();

                // Publishing needs both values; with only one of them set, the fix is recorded but
                // not shared.
                if (shareId != null && token != null) {
                    RealTimeSharer.getInstance(mContext).publishLocation(token, location);
                }
            } else {
                Log.w(LOGTAG, "Ignore insertLocation. location time same as last valid track point time.");
            }
        } else {
            Log.w(LOGTAG, "Ignore insertLocation. location is null.");
        }

    }

    /**
     * Runs on the executor thread. Filters are applied in this order: recording state, validity,
     * accuracy and a missing time. Then come loading the track, updating the idle time, adjusting
     * the interval, the quality check, and finally the idle/active decision that chooses whether
     * the fix is inserted.
     */
    private void onLocationChangedAsync(final Location location) {
        try {
            Log.d(LOGTAG, "Detected location change:" + location.getProvider());
            Log.d(LOGTAG, " --> latitude: " + location.getLatitude()
                    + "  longitude: " + location.getLongitude() + " speed: "
                    + location.getSpeed() + " accuracy: "
                    + location.getAccuracy());

            // don't handle location updates if we are stopped or paused
            if (!isRecording() || isPaused()) {
                Log.w(LOGTAG, "Ignore onLocationChangedAsync. Not recording or paused.");
                return;
            }

            // ignore invalid locations
            if (!LocationUtils.isValidLocation(location)) {
                Log.d(LOGTAG, "Detected location is not valid -> don't accept");
                return;
            }

            // Ignore locations without accuracy or with poor accuracy
            if (!location.hasAccuracy() || location.getAccuracy() >= LocationPrecision.getInstance(mContext).getAccuracy()) {
                // ignore this inaccurate location
                Log.d(LOGTAG, "Ignore onLocationChangedAsync. Poor accuracy.");
                return;
            }

            // Fills in a zero timestamp so that the duplicate check and the time delta below have
            // a real time to work with.
            if (location.getTime() == 0L) {
                // Use the current time if the location has none
                location.setTime(System.currentTimeMillis());
            }


            // The track is rebuilt from its id for every fix; if the build returns null, the fix
            // is dropped.
            Track currentTrack = readTrackFromDB(recordingTrackId);

            if (currentTrack != null) {
                // Stays 0 when the segment has no previous point or the fix is not newer. For
                // example, a previous point at 10 000 ms and a fix at 25 000 ms give 15 000 ms.
                long timeDelta = 0;
                Location lastValidTrackPoint;
                lastValidTrackPoint = getLastValidTrackPointInCurrentSegment(currentTrack);
                if (lastValidTrackPoint != null && location.getTime() > lastValidTrackPoint.getTime()) {
                    timeDelta = location.getTime() - lastValidTrackPoint.getTime();
                }

                // The idle time is updated before the desired interval is read, so the comparison
                // below sees any change this update causes.
                LocationPrecision.getInstance(mContext).getLocationListenerPolicy().updateIdleTime(timeDelta);

                // check if we have to register to adjust polling frequency
                if (currentRecordingInterval != LocationPrecision.getInstance(mContext).getLocationListenerPolicy().getDesiredPollingInterval()) {
                    registerLocationListener();
                }

                // Only fixes the quality checker accepts reach the idle logic; rejected fixes
                // leave the segment flag, isIdle and lastLocation unchanged.
                boolean lastLocationIsValid = mLocationQualityChecker.checkForCurrentBestLocation(location);

                if (lastLocationIsValid) {
                    if (!currentSegmentHasLocation) {
                        currentSegmentHasLocation = true;
                    }

                    // Check if the speed is faster than usual to detect stop times
                    if (!location.hasSpeed() && lastValidTrackPoint != null) {
                        float speed = LocationUtils.getSpeedBetweenLocations(
                                lastValidTrackPoint, location);
                        if (!this.isIdle && speed < 0.224) {
                            this.isIdle = true;
                            Log.d(LOGTAG, "became idle");
                            insertLocation(currentTrack, location, lastValidTrackPoint);
                        } else if (this.isIdle
                                && speed >= 0.224) {
                            Log.d(LOGTAG, "became active again");
                            this.isIdle = false;
                            insertLocation(currentTrack, location, lastValidTrackPoint);
                        } else if (!this.isIdle) {
                            insertLocation(currentTrack, location, lastValidTrackPoint);
                        }
                    } else if (this.isIdle
                            || !location.hasSpeed()
                            || !(location.getSpeed() < 0.224)) {
                        if (this.isIdle && location.hasSpeed()
                                && location.getSpeed() >= 0.224) {
                            this.isIdle = false;
                            insertLocation(currentTrack, location, lastValidTrackPoint);
                        } else if (!this.isIdle) {
                            insertLocation(currentTrack, location, lastValidTrackPoint);
                        }
                    } else {
                        this.isIdle = true;
                        insertLocation(currentTrack, location, lastValidTrackPoint);
                    }

                    lastLocation = location;
                }
            }
        } catch (Error e) {
            Log.e(LOGTAG, "Error in onLocationChangedAsync", e);
            throw e;
        } catch (RuntimeException e) {
            Log.e(LOGTAG, "RuntimeException in onLocationChangedAsync", e);
            throw e;
        }
    }

    /**
     * Register for location updates on the GPS_Provider
     */
    private void registerLocationListener() {
        // Called with the same listener by startGps, the minute loop and interval changes.
        // Interval and distance are read fresh from the policy each time.
        if (mTMTLocationProvider == null) {
            Log.e(LOGTAG, "locationManager is null.");
            return;
        }

        try {
            LocationPrecision precision = LocationPrecision.getInstance(mContext);
            LocationListenerPolicy policy = precision.getLocationListenerPolicy();
            long desiredPollingInterval = policy.getDesiredPollingInterval();

            mTMTLocationProvider.requestLocationUpdates(desiredPollingInterval, policy.getMinDistance(), locationListener);

            // Stored only after the request succeeds, so after a failure the old value still
            // differs from the desired interval, and the next fix tries again.
            currentRecordingInterval = desiredPollingInterval;
            Log.d(LOGTAG, "Registered  location update listener.");

        } catch (RuntimeException e) {
            Log.e(LOGTAG, "Could not register location listener.", e);
        }
    }

    /**
     * Utility method to release the wake lock for the service.
     */
    private void releaseWakeLock() {
        // Only a held lock is released and cleared; a lock that is not held stays in the field and
        // is reused by the next acquireWakeLock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Shows the GPS start notification.
     */
    @SuppressWarnings("deprecation")
    private void showNotification() {

        // The channel is created before the notification is built, because on Android 8 and later
        // a notification posted to a missing channel is not shown.
        Context context = TrackMyTrip.getAppContext();
        initChannels(context);


        Intent notificationIntent = new Intent(this, TMTMainActivity.class);
        // Android 12 and later require an explicit mutability flag on PendingIntents;
        // FLAG_UPDATE_CURRENT refreshes an existing intent for the activity rather than adding a
        // new one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);
        android.app.Notification n = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_TMT)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text)).setSmallIcon(R.drawable.ic_stat_target_512)
                .setTicker(getString(R.string.notification_ticker_text)).setContentIntent(contentIntent).build();

        // Promotes the service to the foreground with this notification, which keeps it running
        // while the app is in the background.
        startForeground(NOTIFICATION_START_GPS, n);
    }

    /**
     * Resets the per-segment state so the first fix starts a new segment, stores status 1001,
     * marks the track as started, then starts the provider.
     */
    private void startRecording(boolean addLinkLocation) {
        currentSegmentHasLocation = false;
        isIdle = false;
        lastLocation = null;

        // Set tracker state
        trackerStateMgr.saveTrackingStatus(1001);


        // Mark track as started
        if (recordingTrackId != 0) {
            Track currentTrack = readTrackFromDB(recordingTrackId);
            currentTrack.trackingStarted(false);
            currentTrack.update();
        }

        startGps();
    }

    /**
     * Stops the notification.
     */
    private void stopNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_START_GPS);
    }

    private void unregisterLocationListener() {
        if (mTMTLocationProvider == null) {
            Log.e(LOGTAG, "locationManager is null.");
            return;
        }
        mTMTLocationProvider.removeLocationUpdates(locationListener);
        Log.d(LOGTAG, "Removed location update listener.");
    }

    /**
     * Update the state machine for recording.
     *
     * @param newTrackId the new track id
     * @param state      the new tracking state
     */
    private void updateRecordingState(long newTrackId, int state) {

        // Writes the state to the track held before the switch and persists it, then switches to
        // newTrackId. For example, endCurrentTrack passes (0, 1002): the old track gets 1002, and
        // the id becomes 0.
        recordingTrackPaused = state == 1003;

        // With no current track, neither the track nor the status is written. startNewTrack relies
        // on startRecording to store 1001 afterwards.
        if (recordingTrackId != 0) {
            // Set the current track to the new state
            Track currentTrack = Track.build(recordingTrackId, mContext);

            if (currentTrack != null) {
                currentTrack.setStatus(state);
                currentTrack.update();
            }

            // Save tracker state
            trackerStateMgr.saveTrackingStatus(state);
        }

        recordingTrackId = newTrackId;
    }


    @Override
    public void endCurrentTrack() {
        // Live tracking stops before the state changes. The id is copied first because
        // updateRecordingState resets the field to 0, and endRecording still needs the ended
        // track's id.
        Log.d(LOGTAG, "endCurrentTrack called.");

        if (!isRecording()) {
            Log.d(LOGTAG, "Ignore endCurrentTrack. Not recording.");
            return;
        }

        Log.d(LOGTAG, "End tracking for track with id " + recordingTrackId);

        long recordingTrackId = this.recordingTrackId;

        RealTimeSharer.getInstance(mContext).stopLiveTracking(false);


        updateRecordingState(0L, 1002);

        // Now do the stuff that must be done sequential as it is triggered by the user
        endRecording(true, recordingTrackId);
    }

    /**
     * Does nothing below Android 8, where channels do not exist. Creating a channel that already
     * exists only refreshes its name and description, so calling this for every notification keeps
     * one channel.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_TMT, NOTIFICATION_CHANNEL_TMT_TITLE, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(NOTIFICATION_CHANNEL_TMT_DESC);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public boolean isPaused() {
        // In-memory flag set by pause and resume, and restored in onCreate from status 1003.
        return recordingTrackPaused;
    }

    @Override
    public boolean isRecording() {
        // Both 1001 and 1003 (the paused status) count as recording; the value is read from
        // storage on each call.
        int status = trackerStateMgr.getTrackingStatus();

        return status == 1001 || status == 1003;
    }

    @Override
    public boolean isSharing() {
        // The persisted token decides the answer; the local copy is updated when it differs, so
        // later calls such as switchLiveSharing use the stored token.
        ShareToken token = trackerStateMgr.getRttSharedToken();

        if (token != null) {
            if (!token.equals(mShareToken)) {
                Log.w(LOGTAG, "Share token has changed while sharing!");
                mShareToken = token;
            }

            return true;
        } else {
            return false;
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Every bind returns the same binder; clients call getService on it to reach this
        // instance.
        return mBinder;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOGTAG, "onCreate called");

        // The executor and handler are created first, because the provider constructors use the
        // handler's looper and both fix paths submit to the executor.
        this.executorService = Executors.newSingleThreadExecutor();

        mContext = this;
        this.handler = new Handler();

        mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(mContext);

        trackerStateMgr = new TrackerStateManager(mContext);

        mLocationQualityChecker = new LocationQualityChecker(mContext);
        initMessageReceiver();
        mLocalBroadcastManager.registerReceiver(messageReceiver, broadcastReceiverFilter);

        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(mPrefsChangeListener);

        // Posted rather than run, so its first run comes after onCreate returns, by which time the
        // provider and mAppState have been set.
        this.handler.post(this.registerLocationRunnable);

        if (trackerStateMgr.useFusedLocations()) {
            Log.d(LOGTAG, "Using Fused Locations for tracking");
            mTMTLocationProvider = new FusedLocationProvider(this, this.handler.getLooper());

        } else {
            Log.d(LOGTAG, "Using GPS Locations for tracking");
            mTMTLocationProvider = new GPSLocationProvider(this, this.handler.getLooper());
        }

        // keep track of gps state in global app state
        mAppState = new AppStateManager(getApplicationContext());

        // set token
        mShareToken = trackerStateMgr.getRttSharedToken();
        // Restores the recording state after the system recreated the service; a finished or
        // displayed track is not the recording one.
        recordingTrackId = isRecording() ? trackerStateMgr.getCurrentTrackId() : 0;
        // The paused flag is restored from the same stored status that isRecording reads, so
        // isPaused agrees with it after a restart.
        recordingTrackPaused = trackerStateMgr.getTrackingStatus() == 1003;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Stops the provider first, so no further fixes are delivered while the receivers and
        // listeners are removed.
        stopGps();

        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);

        this.handler.removeCallbacks(this.registerLocationRunnable);

        mLocalBroadcastManager.unregisterReceiver(messageReceiver);
        releaseWakeLock();

        stopNotification();
        stopSelf();
        mServiceRunning = true;

        // shutdown lets queued fixes finish but accepts no new tasks; both submit paths check for
        // this before submitting.
        executorService.shutdown();

        Log.d(LOGTAG, "onDestroy called");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOGTAG, "onStartCommand called");
        handleStartCommand(intent, startId);
        // START_STICKY: the system restarts the service with a null intent after killing it
        return START_STICKY;
    }

    @Override
    public void pauseCurrentTrack() {
        Log.d(LOGTAG, "pauseCurrentTrack called.");

        // The quality checker is replaced even when the call is ignored below.
        mLocationQualityChecker = new LocationQualityChecker(mContext);

        if (!isRecording() || isPaused()) {
            Log.d(LOGTAG, "Ignore pauseCurrentTrack. Not recording or paused.");
            return;
        }

        Log.d(LOGTAG, "Pause tracking for track with id " + recordingTrackId);

        recordingTrackPaused = true;

        // The paused status is stored before the provider stops, so fixes still queued on the
        // executor see isPaused and are dropped.
        updateRecordingState(recordingTrackId, 1003);
        RealTimeSharer.getInstance(mContext).pauseLiveTracking();

        // Now do the stuff that must be done sequential as it is triggered by the user
        endRecording(false, recordingTrackId);

    }

    protected Track readTrackFromDB(long trackId) {
        // Builds a new Track object from its id on every call, so each caller gets current stored
        // data.
        return Track.build(trackId, mContext);
    }

    @Override
    public void resumeCurrentTrack() {
        Log.d(LOGTAG, "resumeCurrentTrack called.");

        mLocationQualityChecker = new LocationQualityChecker(mContext);

        if (!isRecording() || !isPaused()) {
            Log.d(LOGTAG, "Ignore resumeCurrentTrack. Not recording or not paused.");
            return;
        }

        Log.d(LOGTAG, "Resume tracking for track with id " + recordingTrackId);

        recordingTrackPaused = false;

        // Stores 1001 before startRecording, which writes it again and clears the segment state,
        // so the first fix after the pause starts a new segment.
        updateRecordingState(recordingTrackId, 1001);
        RealTimeSharer.getInstance(mContext).resumeLiveTracking();

        startRecording(false);
    }

    @Override
    public void startGps() {
        // Stores 1 before acquiring the lock and registering, so handleStartCommand can restore
        // the provider after a restart. Registration still happens if no lock was acquired.
        mAppState.setTrackingState(1);
        wakeLock = acquireWakeLock(this, wakeLock);
        this.registerLocationListener();
        Log.i(LOGTAG, "Location provider started");
    }

    @Override
    public void startLiveSharing() {
        Log.d(LOGTAG, "startLiveSharing called.");


        ShareToken token = trackerStateMgr.getRttSharedToken();

        if (token != null) {
            // A SHARED_TRACK token needs an active recording track, whereas SHARED_LOCATION shares
            // the position without a track.
            if (token.getShareType().equals("SHARED_TRACK")) {
                if (recordingTrackId == 0) {
                    Log.e(LOGTAG, "Can't start live sharing when no active recording track exists");
                } else {
                    // start live tracking for current active recording
                    RealTimeSharer.getInstance(mContext).startLiveTracking(token, readTrackFromDB(recordingTrackId));
                }
            } else if (token.getShareType().equals("SHARED_LOCATION")) {
                // start live tracking for location
                RealTimeSharer.getInstance(mContext).startLiveTracking(token, null);
            }

            // Stored even when SHARED_TRACK sharing did not start because no track was active.
            mShareToken = token;
        } else {
            Log.e(LOGTAG, "Can't start live sharing. No share token defined.");
        }

    }

    /**
     * Starts recording a new track if not already recording.
     *
     * @return Returns the current track Id, or -1 in case someone is already recording
     */
    @Override
    public long startNewTrack() {
        Log.d(LOGTAG, "startNewTrack called.");

        if (isRecording()) {
            Log.d(LOGTAG, "Ignore startNewTrack. Already recording.");
            return -1;
        }

        // The new track's id must already be stored as the current id. The method returns -1 while
        // recording, 0 when no id is stored, and the id otherwise.
        long trackId = trackerStateMgr.getCurrentTrackId();


        if (trackId != 0) {
            Log.d(LOGTAG, "Start new track with id " + trackId);

            // Switch the recording state to the new track
            updateRecordingState(trackId, 1001);

            // Now do the stuff that must be done sequential as it is triggered by the user
            startRecording(true);


            ShareToken token = trackerStateMgr.getRttSharedToken();
            // A stored SHARED_TRACK token, such as one converted by switchLiveSharing, starts
            // track sharing once recording begins.
            if (token != null && token.getShareType().equals("SHARED_TRACK")) {
                Log.i(LOGTAG, "Live location sharing was enabled. Switch to live track sharing.");
                startLiveSharing();
            }
            return trackId;
        } else {
            Log.d(LOGTAG, "Ignore startNewTrack. No active track available.");
            return trackId;
        }
    }

    @Override
    public void stopGps() {
        // Stores 0 so a restart does not bring the provider back, then removes the listener and
        // releases the lock.
        mAppState.setTrackingState(0);
        this.unregisterLocationListener();
        releaseWakeLock();
        Log.i(LOGTAG, "Location provider stopped");
    }

    /**
     * Stops location sharing.
     *
     * @param stopRemotely indicates whether or not the share should be stopped at the backend
     */
    @Override
    public void stopLiveSharing(boolean stopRemotely) {
        Log.d(LOGTAG, "stopLiveSharing called.");

        // Stops sharing through RealTimeSharer; stopRemotely selects whether the backend share is
        // ended too.
        RealTimeSharer.getInstance(mContext).stopLiveTracking(stopRemotely);
        mShareToken = null;


        // stopLocationUpdates gps if we not recording
        // or if we a not shared via live tracking
        // - not recording, but live tracking
        if ((!isRecording()) && (!isPaused())) {
            this.stopGps();
        }
    }

    /**
     * Switches from live location sharing to live track sharing. This only works when sharing is already enabled.
     * <p>
     * (It doesn't trigger a change of the share in the backend.)
     */
    @Override
    public void switchLiveSharing() {
        Log.d(LOGTAG, "switchLiveSharing called.");

        // isSharing also refreshes mShareToken from the stored token, so the copy taken below is
        // current.
        if (!isSharing()) {
            Log.d(LOGTAG, "Currently not sharing. Thus, sharing isn't switched to other type");
            return;
        }

        // The token is copied before stopLiveSharing sets the field to null.
        ShareToken token = mShareToken;

        this.stopLiveSharing(false);

        if (token != null) {
            if (token.getShareType().equals("SHARED_LOCATION")) {
                // The converted token is only stored here, with its validity and interval reset to
                // 0; track sharing starts when startNewTrack later finds this SHARED_TRACK token.
                token.setShareType("SHARED_TRACK");
                token.setValidUntil(0);
                token.setUpdateInterval(0);
                trackerStateMgr.saveRttShareToken(token);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////////////////////

    /**
     * The Binder used by the service.
     */
    public class TrackerServiceBinder extends Binder {
        public TrackerService getService() {
            // Returns the service instance itself, so bound clients in the same process call its
            // methods directly on their own thread.
            return TrackerService.this;
        }
    }
}
