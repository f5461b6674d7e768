/*
 * Drives the map screen that records a trip. It starts, pauses and stops recording through
 * TrackerServiceController, and keeps the current track and pending waypoint in step with ids
 * stored by TrackerStateManager. It draws the recorded path on a Google map through MapWrapper.
 * Locations arrive as local broadcasts and go to a PathExtender worker thread with its own looper,
 * which buffers them in groups of three and merges them into mLastTrackExtend. The worker then
 * posts them back to handlerPathExtension, which draws them. init, run from onStart, builds the
 * map wrapper, location buffer and sliding panel that the later callbacks use, and onDestroy stops
 * the worker looper and unregisters the receiver.
 */
package com.garlenix.android.tmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.RTTSharingActivity;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.ads.FacebookInterstitialAd;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.apapter.ActivitySpinnerAdapter;
import com.garlenix.android.tmt.api.IMapsAsyncResult;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.api.ITrackerViewCallbacks;
import com.garlenix.android.tmt.api.IWayPointCreator;
import com.garlenix.android.tmt.databinding.FragmentTrackerBinding;
import com.garlenix.android.tmt.dialog.POICreateDialog;
import com.garlenix.android.tmt.dialog.RemoveAdsDialog;
import com.garlenix.android.tmt.exception.MapException;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.location.provider.LocationQualityChecker;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.service.TrackerServiceController;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;
import com.garlenix.android.tmt.utils.LocationUtils;
import com.garlenix.android.tmt.utils.PermissionChecker;
import com.garlenix.android.tmt.utils.PhotoCapture;
import com.garlenix.android.tmt.utils.PhotoHelper;
import com.garlenix.android.tmt.utils.Utils;
import com.garlenix.android.tmt.view.SlidingPanel;
import com.garlenix.android.tmt.view.TrackerButtonsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TrackerFragment extends Fragment implements OnMapReadyCallback, ITrackLoaderCallbacks, IWayPointCreator, ITrackerViewCallbacks, IPermissionCheckCallback {

    /**
     * Operation codes passed to the permission checker and returned in permissionCheckCallback.
     * Together with the permission request code they pick the branch there, because request code
     * 101 is used both with SET_MARKER and with WRITE_PHOTO.
     */
    private static final int OPERATION_CODE_SET_MARKER = 1;
    private static final int OPERATION_CODE_CAPTURE_IMAGE = 2;
    private static final int OPERATION_CODE_SHARE = 3;
    private static final int OPERATION_CODE_WRITE_PHOTO = 4;
    private static final int OPERATION_CODE_START_NEW_TRACK = 5;

    /**
     * Number of buffered locations that triggers a merge in PathExtender. With locations A, B and
     * C arriving in turn, [A] and then [A, B] are drawn as temporary paths, and C drains all three
     * into mLastTrackExtend, leaving the buffer empty.
     */
    private static final int MERGE_LOCATIONBUFFER_LIMT = 3;
    /**
     * Capacity of mCurrentLocationBuffer. put blocks when the queue is full, but PathExtender
     * drains the buffer each time it reaches three, so its own puts stay far below this.
     */
    private static final int MAXLOCATIONS_IN_QUEUE = 1024;

    private static final String LOGTAG = "TrackerFragment";

    /**
     * Message codes for handlerPathExtension. They are separate from PathExtender's STOP_LOOPER
     * and EXTEND_PATH codes, which go to the worker's own handler.
     */
    private static final int MSG_EXTEND_PATH=0;
    private static final int MSG_FINISH_SEGMENT=1;
    private static final int MSG_TEMP_PATH=2;

    private Context mContext;
    private FragmentActivity mActivity;

    private Toolbar mToolbar;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    private FacebookInterstitialAd mInterstitialAd;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Set by the service connection observer in init. While it is false, onStartTracking only
     * shows a toast.
     */
    private boolean mConnectionTrackingServiceEstablished = false;
    /**
     * Latest location from a GPS_LOCATION broadcast, or the track's last valid location restored
     * in onResume. getCurrentLocation returns it only while recording is STARTED.
     */
    private Location mCurrentLocation = null;
    private WayPoint mCurrentPOI;
    /**
     * Location captured when the waypoint dialog opens, so the waypoint gets the position from the
     * moment of the tap. createWaypoint consumes it and resets it to null whatever the outcome.
     */
    private Location mCurrentPOILocation;
    private Track mCurrentTrack;
    private TrackerButtonsManager mTrackerButtonsManager;
    private SlidingPanel mTrackerViewSlider;
    private PathExtender mPathExtender;
    /**
     * In-memory tracking state that init derives again from the stored status code. Buttons, menu,
     * path drawing and quitAppCheck all branch on it.
     */
    private TrackMyTrip.TRACKING_STATUS mTrackingStatus;
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Locations waiting to be merged. Only the PathExtender thread fills it, and only while status
     * is STARTED. It is drained there or by MSG_FINISH_SEGMENT on the main thread, and replaced by
     * a fresh queue on every init.
     */
    private BlockingQueue<Location> mCurrentLocationBuffer;
    /**
     * Merged path of the current segment. The worker reassigns it and the main thread clears it,
     * so every access goes through mPathLock.
     */
    private List<Location> mLastTrackExtend;
    private final Object mPathLock = new Object();
    /**
     * Counts GPS_LOCATION broadcasts. It is reset to zero by init, when a new track starts and
     * when recording stops.
     */
    private int mLocReceivedCnt;
    /**
     * Pending asynchronous track load. onPause cancels it and sets it to null, trackLoaded ignores
     * a result while it is null, and trackLoaded clears it after drawing.
     */
    private LoadTrackdataTask mTrackLoader;

    /**
     * Chosen by showCurrentTrackOnMap and read when the load completes in trackLoaded: leave the
     * camera, fit the whole track, or set zoom level 16.
     */
    public enum ZOOM_MODE
    {
        NO_ZOOM,
        ZOOM_TO_TRACK,
        ZOOM_PREFERRED_LEVEL
    };

    private ZOOM_MODE mZoomMode = ZOOM_MODE.NO_ZOOM;
    /**
     * True while the camera or gallery activity is open for a waypoint photo.
     * showLocationBufferOnMap and showCurrentTrackOnMap skip their work until requestFinished
     * clears it.
     */
    private boolean mWaitingForOperationFinished;

    private MapWrapper mMapWrapper;
    private GoogleMap mGoogleMap;
    /**
     * Target file for a waypoint photo. It is set before the camera or gallery starts, and cleared
     * once the waypoint is finished, cancelled or fails.
     */
    private String mImageFilePath;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Registered once in initMessageReceiver and set back to null on unregister, so repeated
     * onStart calls don't register it twice.
     */
    private BroadcastReceiver mMessageReceiver = null;

    private LocationQualityChecker mLocationQualityChecker;
    private PermissionChecker mPermissionChecker;
    private TrackerStateManager mTrackerStateMgr;
    private PhotoCapture mPhotoCapture;
    /**
     * True when the screen shows a stopped track. showCurrentLocationOnMap then does nothing, and
     * trackLoaded draws start and stop markers instead of moving to the last point.
     */
    private boolean mSharingMode = false;
    /**
     * Set in onResume so that the next shareLocationOnMap call with keepZoom false jumps straight
     * to the location. That call clears the flag.
     */
    private boolean mInitialLocationRequest;
    /**
     * Set in onPause and cleared in onResume. Only the String overload of showToast checks it, so
     * toasts built from a resource id still appear.
     */
    private boolean mStopDisplayToasts;

    private View mTrackerView;
    /**
     * Kept so init can remove the previous listener before adding a new one. init runs on every
     * onStart, and without the removal the view tree would gather one listener per start.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mFabLayoutListener;

    private FragmentTrackerBinding binding;

    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts to a single key, whose value
     * it reads.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {

            if ( key.equals("pref_XYZ" )) {
                sharedPreferences.getString(key, "-1");
            }
        }
    };

    /**
     * Passed to MapWrapper.gotoLocation as its last argument in shareLocationOnMap. cleanMap
     * resets it to false.
     */
    private boolean mShareLocation = false;

    /**
     * Centred toast from a string resource. Unlike the String overload, it is shown even after
     * onPause.
     */
    private void showToast(int aResourceId) {
        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(aResourceId),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private void showToast(String msg) {
        if(!mStopDisplayToasts) {
            Toast toast = Toast.makeText(mContext, msg,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }
    /**
     * Returns true only when GPS is among the active providers. With no provider at all it shows
     * the providers dialog, and with providers but no GPS it shows the GPS dialog; both cases
     * return false.
     */
    private boolean checkActiveProviders(){
        List<String> providers = mLocationQualityChecker.getActiveProviders();
        if(providers.size() == 0){
            showEnableProvidersDialog();
        }else if(!providers.contains(LocationManager.GPS_PROVIDER)){
            showEnableGpsDialog();
        }else{
            return true;
        }
        return false;
    }

    /**
     * Resets the screen to an empty recorder. Without a current track only the show-track flag is
     * cleared. With a track, the stored track id becomes 0, which readCurrentTrack treats as no
     * track, and status, buttons, title, menu, sharing flags and statistics return to their
     * initial state.
     */
    private void cleanMap() {
        mTrackerStateMgr.setShowTrack(false);

        if(mCurrentTrack != null) {

            mTrackerStateMgr.saveCurrentTrackedId(0);
            mCurrentTrack.setActiveTrack(false);

            mCurrentTrack = null;

            if(mToolbar != null) {
                mToolbar.setTitle(R.string.track_recorder);
                mToolbar.setSubtitle(null);
            }

            if(mMapWrapper!=null) {
                mMapWrapper.clearMap();
            }
            mActivity.supportInvalidateOptionsMenu();
            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.INITIAL;
            mTrackerButtonsManager.initFABs();

            // The recorder buttons are shown only while the sliding panel is visible.
            if (!mTrackerViewSlider.isHidden()) {
                mTrackerButtonsManager.showRecorderButtons();
            }

            mSharingMode = false;
            mShareLocation = false;

            startUpdateStatistics();
        }
    }

    /**
     * Inflates the share dialog layout without a parent, so the caller must attach it, for example
     * as the view of an AlertDialog.
     */
    private LinearLayout createShareTrackFileDialogView(final Context aContext) {
        final LayoutInflater inflater = LayoutInflater.from(aContext);
        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_share_track, null, false);

        return dialogView;
    }

    /**
     * Builds the track dialog view bound to aTrack. The title field is pre-filled from the track,
     * and the activity spinner writes the selected index straight into the track, or 0 when
     * nothing is selected.
     */
    private LinearLayout createTrackCreateDialogView(final Track aTrack) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final LinearLayout dialogView = (LinearLayout) inflater
                .inflate(R.layout.dialog_track, null, false);

        // focus on nameEdit and show keyboard on dialog start
        final EditText nameEdit = (EditText) dialogView
                .findViewById(R.id.editdetailsinfo_item_title);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();

        EditText title = ((EditText) dialogView.findViewById(R.id.editdetailsinfo_item_title));
        title.setText(aTrack.getTitle());

        // Init spinner
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.trackActivitySpinner);

        // ActivitySpinnerAdapter reads the label and icon arrays in parallel, so both resources
        // must list the activities in the same order.
        String[] activityArray = mActivity.getResources().getStringArray(R.array.array_track_activities);
        String[] activityIconsArray = mActivity.getResources().getStringArray(R.array.array_track_activities_icons);
        ArrayAdapter<String> adapter = new ActivitySpinnerAdapter(mActivity,
                R.id.activityLabel, activityArray, activityIconsArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                aTrack.setActivity(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                aTrack.setActivity(0);
            }

        });

        return dialogView;
    }

    /**
     * Shows the naming dialog for the track that is current when it opens. The track is captured
     * in a final local, so later changes to mCurrentTrack don't redirect the save.
     */
    private void createTrackCreationDialog() {
        final Track track = mCurrentTrack;
        final View dialogView = createTrackCreateDialogView(track);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.headertxt_newtrack_dialog).setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String title = ((EditText) dialogView.findViewById(R.id.editdetailsinfo_item_title))
                                .getText().toString();
                        String desc = ((EditText) dialogView.findViewById(R.id.editdetailsinfo_item_description))
                                .getText().toString();

                        // Title and description are set on the object here. TrackUpdater then
                        // writes them out on a background thread and logs the trip to analytics.
                        track.setTitle(title);
                        track.setDescription(desc);

                        performOnBackgroundThread(new TrackUpdater(track));

                        if (mToolbar != null) {
                            mToolbar.setTitle(R.string.track_recorder);
                            mToolbar.setSubtitle(track.getTitle());
                        }

                        mActivity.supportInvalidateOptionsMenu();
                        mTrackerStateMgr.setShowTrack(true);
                        showToast(R.string.msg_track_created);
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog object
        Dialog dlg = builder.create();

        // Show dialog
        try {
            // Any exception from show is logged and the dialog is dropped, instead of propagating
            // out of the fragment.
            dlg.show();

        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening create track dialog");
        }
    }

    /**
     * Stores aTrack through Track.store and, on success, makes the returned instance the current
     * track. The old track is deactivated, the new id is saved as current, the map is cleared,
     * status becomes CREATED and the id is broadcast. A null result from store shows the error
     * dialog instead.
     */
    private void createTrack(final Track aTrack) {

        Track track = Track.store(aTrack, mContext);

        if (mCurrentTrack != null) {
            mCurrentTrack.setActiveTrack(false);

        }

        if (track != null) {
            // store last activte track in the preferences
            mTrackerStateMgr.saveCurrentTrackedId(track.getId());

            mCurrentTrack = track;
            mCurrentTrack.setActiveTrack(true);

            if (mToolbar != null) {
                mToolbar.setSubtitle(mCurrentTrack.getTitle());
            }

            if (mMapWrapper != null) {
                mMapWrapper.clearMap();

                // The start location is reverse-geocoded asynchronously. On success the formatted
                // address becomes the track description, replacing the description passed in.
                final Location location = getCurrentLocation();

                if (mMapWrapper != null && location != null) {
                    // get rev geo code
                    class RevCodeResult implements IMapsAsyncResult {
                        @Override
                        public void onRevGeocodeFormattedResult(boolean success, String formattedAddress) {
                            if (success && mCurrentTrack != null) {
                                mCurrentTrack.setDescription(formattedAddress);
                            }
                        }

                        @Override
                        public void onRevGeocodeResult(boolean success, List<Address> addresses) {

                        }
                    }
                    RevCodeResult mCodeResult = new RevCodeResult();

                    mMapWrapper.getReverseGeocode(new LatLng(location.getLatitude(),
                            location.getLongitude()), mCodeResult, true);
                }
            }

            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.CREATED;
            // Other components learn the new id from the REQUEST_SWITCH_CURRENT_TRACK broadcast,
            // which goes through the context rather than the local broadcast manager.
            sendNewTrackId(track.getId());

        } else {
            showTrackCreationErrorDialog();
        }
    }

    /**
     * Builds and stores a new track with the given metadata. It then moves the sliding panel from
     * hidden to collapsed, resets the buttons and the panel, and counts the action toward an
     * interstitial.
     */
    private void createTrack(final String aTitle, final String aDescription,
                             final long aCreatedAt) {
        Track track = new Track(mContext);

        track.setCreatedAt(aCreatedAt);
        track.setTitle(aTitle);
        track.setDescription(aDescription);

        createTrack(track);

        mTrackerViewSlider.fromHiddenToCollapsed();

        mTrackerButtonsManager.initFABs();

        mTrackerViewSlider.reset();
        showInterstitial(AdControl.INTERSTITIAL_TATGET.CREATE_TRACK);
    }

    /**
     * Counts the operation toward the interstitial interval; once past it, an interstitial is
     * loaded, which shows itself.
     */
    private void showInterstitial(AdControl.INTERSTITIAL_TATGET target) {
        if (AdControl.showInterstitial(target)) {
            // The ad object is created once and reused for later loads. onDestroy destroys it.
            if (mInterstitialAd == null) {
                mInterstitialAd = new FacebookInterstitialAd(mContext);
            }
            mInterstitialAd.setCurrentSource(target.name());
            mInterstitialAd.loadAd();
        }
    }

    /**
     * Completes the pending waypoint; nothing happens without both a current track and a pending
     * waypoint. A captured photo is attached and media-scanned, the waypoint is published when
     * live sharing runs, and its address is looked up. Either geocode callback, or the branch
     * without a map, then saves waypoint and track on a background thread, stores -1 as the
     * waypoint id and drops the image path.
     */
    private void finishCurrentWayPoint() {
        if (mCurrentTrack != null && mCurrentPOI != null) {
            if (mImageFilePath != null) {
                Photo photo = new Photo(mContext);
                photo.setAbsolutePath(mImageFilePath);
                mCurrentPOI.setContent(photo);

                // add image to media database, so that it is shown in gallery application
                TrackMyTrip.mediaScanFile(mImageFilePath);

                // Saved right away, before the asynchronous address lookup, so the photo link is
                // stored first.
                mCurrentPOI.update();
            }

            ShareToken token = mTrackerStateMgr.getRttSharedToken();

            // Publishing needs both a stored share token and a sharer that is currently active.
            if (token != null &&
                    RealTimeSharer.getInstance(getContext()).isSharingActive()) {
                RealTimeSharer.getInstance(getContext()).publishPOI(token, mCurrentPOI);
            }

            if (mMapWrapper != null) {
                Location location = mCurrentPOI.getLocation().toLocation();
                // get rev geo code
                class RevCodeResult implements IMapsAsyncResult {
                    @Override
                    public void onRevGeocodeFormattedResult(boolean success, String formattedAddress) {
                        if (success && mCurrentPOI != null) {
                            mCurrentPOI.setAddress(formattedAddress);
                        }

                        // updateTrackData saves the waypoint and then sets mCurrentPOI to null on
                        // its own thread. The address is therefore set before the save is started.
                        performOnBackgroundThread(updateTrackData);
                        mTrackerStateMgr.saveCurrentWaypointId(-1);
                        mImageFilePath = null;
                    }

                    @Override
                    public void onRevGeocodeResult(boolean success, List<Address> addresses) {
                        performOnBackgroundThread(updateTrackData);
                        mTrackerStateMgr.saveCurrentWaypointId(-1);
                        mImageFilePath = null;
                    }
                }
                RevCodeResult mCodeResult = new RevCodeResult();

                mMapWrapper.getReverseGeocode(new LatLng(location.getLatitude(), location.getLongitude()),
                        mCodeResult, true);
            } else {
                performOnBackgroundThread(updateTrackData);
                mTrackerStateMgr.saveCurrentWaypointId(-1);
                mImageFilePath = null;
            }
        }
    }

    /**
     * Returns the live GPS location only when recording is STARTED and both a current track and a
     * location exist. Every other case falls back to getLastBestLocation.
     */
    public Location getCurrentLocation() {
        if ((mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STARTED)
                && (mCurrentTrack != null) && (mCurrentLocation != null)) {
            return mCurrentLocation;
        } else {
            return getLastBestLocation();
        }
    }

    /**
     * Rebuilds the pending waypoint from the stored id, where -1 marks that no waypoint is
     * pending.
     */
    private WayPoint getCurrentPOI() {
        final long current = mTrackerStateMgr.getCurrentWaypointId();
        if (current != -1) {
            return WayPoint.build(current, mActivity);
        }
        return null;
    }

    /**
     * Starts a single location request and, without waiting for it, returns the last known
     * location held by LastLocationFinder.
     */
    private Location getLastBestLocation() {
        LastLocationFinder.getInstance(mContext).requestSingleLocationUpdate();
        return LastLocationFinder.getInstance(mContext).getLastKnownLocation();
    }

    /**
     * Called from onStart, so everything here is rebuilt on every start: the MapWrapper and the
     * location buffer. The path-extender thread is started only when none is running. The
     * tracking status is derived again from stored state.
     */
    private void init() {
        // A second TrackerStateManager is built here from the application context and replaces the
        // one created in onAttach.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mTrackerStateMgr = new TrackerStateManager(mContext.getApplicationContext());

        // Casts the host to TMTMainActivity, so the fragment works only inside that activity.
        mToolbar = ((TMTMainActivity) getActivity()).getToolbar();
        mCoordinatorLayout = binding.mainCoordinatorLayout;

        // Resets the photo-wait flag on every start, so a camera or gallery trip that never
        // reported back can't keep blocking map updates.
        mWaitingForOperationFinished = false;

        if (mFabLayoutListener != null) {
            mTrackerView.getViewTreeObserver().removeOnGlobalLayoutListener(mFabLayoutListener);
        }
        mFabLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mTrackerButtonsManager.setFABLayout();
                    }
                };
        mTrackerView.getViewTreeObserver().addOnGlobalLayoutListener(mFabLayoutListener);

        // getMapAsync later calls onMapReady, which checks mMapWrapper for null before it sets up
        // the map.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);

        mMapWrapper = new MapWrapper(mActivity, mapFragment);

        // Each start gets a fresh empty buffer and segment. The worker thread reads these fields,
        // so locations queued before a restart are dropped.
        mCurrentLocationBuffer = new ArrayBlockingQueue<Location>(MAXLOCATIONS_IN_QUEUE);
        mLastTrackExtend = new ArrayList<Location>();
        mLocReceivedCnt = 0;
        mTrackingStatus = TrackMyTrip.TRACKING_STATUS.INITIAL;
        // The worker thread survives onStop and onStart. Only onDestroy stops its looper and sets
        // this field back to null.
        if (mPathExtender == null) {
            mPathExtender = new PathExtender();
            new Thread(mPathExtender).start();
        }
        // Track read from the stored id. It is null when the id is 0 or the track can't be built.
        mCurrentTrack = readCurrentTrack();

        // Stored status codes map as 1001 to STARTED, 1002 to STOPPED and 1003 to PAUSED. With
        // none of them but a stored track the status is CREATED; otherwise it stays INITIAL.
        if(mTrackerStateMgr.getTrackingStatus() == 1001){
            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.STARTED;
        }else if(mTrackerStateMgr.getTrackingStatus() == 1002){
            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.STOPPED;
        }else if(mTrackerStateMgr.getTrackingStatus() == 1003){
            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.PAUSED;
        }else if(mCurrentTrack != null){
            mTrackingStatus = TrackMyTrip.TRACKING_STATUS.CREATED;
        }

        initSlidingPanel();
        initMessageReceiver();

        // The buttons stay hidden until the service connection observer reports a connection.
        mTrackerButtonsManager.hideButtons();

        // restart tracking or live sharing and show the buttons once the tracking service is connected
        TrackerServiceController.getInstance().getServiceConnectionStatus().removeObservers(this);
        // Removing old observers first keeps one observer per fragment, even though init runs on
        // every start. The flag set inside the observer gates onStartTracking.
        TrackerServiceController.getInstance().getServiceConnectionStatus().observe(this, (isServiceConnected)->{

            if(isServiceConnected){
                restartTracking();

                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mTrackerButtonsManager.showButtons();
                                mConnectionTrackingServiceEstablished = true;
                            }
                        }
                );

            }else{
                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mTrackerButtonsManager.hideButtons();
                                mConnectionTrackingServiceEstablished = false;
                            }
                        }
                );

            }


        });

    }

    /**
     * Registers one receiver on the local bus for location and live-sharing broadcasts.
     * Registration happens only while mMessageReceiver is null, so later starts leave the existing
     * registration in place until onDestroy unregisters it.
     */
    private void initMessageReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garlenix.android.tmt.GPS_LOCATION");
        intentFilter.addAction("com.garlenix.android.tmt.LAST_BEST_LOCATION");
        intentFilter.addAction("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STARTED");
        intentFilter.addAction("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STOPPED");
        intentFilter.addAction("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STARTED");
        intentFilter.addAction("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED");

        if (mMessageReceiver == null) {
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.garlenix.android.tmt.ACTIVITY_RECOGNITION_DATA")) {
                        String activityName = intent.getStringExtra("Activity");
                        int confidence = intent.getExtras().getInt("Confidence");

                        String activityInfo = "Activity: " + activityName + ", Confidence: "
                                + confidence;

                        Snackbar.make(mCoordinatorLayout, activityInfo, Snackbar.LENGTH_LONG).show();
                    } else if (intent.getAction().equals("com.garlenix.android.tmt.GPS_LOCATION")) {
                        // Each GPS location is counted, stored as the current location and sent to
                        // the worker. The worker adds it to the path only while status is STARTED.
                        Location location = (Location) intent.getExtras().getParcelable("LOCATION");

                        String gpsStatus = "GPS location lat: " + location.getLatitude() + " lng: "
                                + location.getLongitude() + " acc: " + location.getAccuracy()
                                + " time: " + Utils.formatTime(location.getTime()) + " provider: "
                                + location.getProvider();

                        Log.d(LOGTAG, gpsStatus);

                        mLocReceivedCnt += 1;

                        mCurrentLocation = location;

                        sendLocationToPathExtender(mCurrentLocation);

                    } else if (intent.getAction().equals("com.garlenix.android.tmt.LAST_BEST_LOCATION")) {
                        Location location = (Location) intent.getExtras().getParcelable("LOCATION");
                        if (location != null) {
                            // A last-best location moves the map only when not recording and when
                            // the quality checker accepts it. The map call is posted to the main
                            // looper.
                            if (mTrackingStatus != TrackMyTrip.TRACKING_STATUS.STARTED &&
                                    mLocationQualityChecker.acceptableCurrentLocation(location)) {
                                String locString = "LAST_BEST location lat: " + location.getLatitude() + " lng: "
                                        + location.getLongitude() + " acc: " + location.getAccuracy()
                                        + " time: " + Utils.formatTime(location.getTime()) + " provider: "
                                        + location.getProvider();

                                Log.d(LOGTAG, locString);

                                final Location finalLocation = location;

                                Handler handler = new Handler(mContext.getMainLooper());
                                handler.post( new Runnable() {
                                    public void run() {
                                        shareLocationOnMap(false, false, finalLocation, false);
                                    };
                                });
                            }
                        }
                    } else if (intent.getAction().equals("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STARTED") ) {
                        mTrackerButtonsManager.updateRtSharerIcon();
                    }else if(intent.getAction().equals("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STARTED")){
                        mTrackerButtonsManager.updateRtSharerIcon();

                        if(!mTrackerStateMgr.isTrackerActive()){
                            cleanMap();
                        }
                    } else if (intent.getAction().equals("com.garlenix.android.tmt.LIVE_TRACK_SHARING_STOPPED") ||
                                intent.getAction().equals("com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED")) {
                        mTrackerButtonsManager.updateRtSharerIcon();

                    } else {
                        Log.w(LOGTAG, "Intent " + intent.getAction() + " not handled");
                    }
                }
            };

            mLocalBroadcastManager.registerReceiver(mMessageReceiver, intentFilter);
        }
    }

    /**
     * Keeps the screen on only when the screen-on preference is set and the tracker is active;
     * every other case turns it off.
     */
    private void initScreenMode() {
        boolean isScreenOn = mTrackerStateMgr.getScreenOn();

        // keep screen on if tracking is not finished and screen option is turned on
        if (isScreenOn && mTrackerStateMgr.isTrackerActive()) {
            keepScreenOn(isScreenOn);
        } else {
            keepScreenOn(false);
        }
    }

    /**
     * Builds a new SlidingPanel on each init and takes its buttons manager, so
     * mTrackerButtonsManager always belongs to the current panel.
     */
    private void initSlidingPanel() {
        mTrackerViewSlider = new SlidingPanel(mContext, this);
        mTrackerButtonsManager = mTrackerViewSlider.getTrackerButtonsManager();

        mTrackerViewSlider.setToInitialState();
    }

    /**
     * Picks the sharing mode from the tracking status. Any status other than INITIAL, CREATED or
     * STOPPED, for example STARTED or PAUSED, opens track sharing with request 500; the rest open
     * location sharing with request 501. The activity is started through the host activity, so its
     * result is delivered to the host's onActivityResult.
     */
    private void openRttActivity(){

        if(mRemoteConfig.getBoolean(
                getString(R.string.app_rc_enable_signin)) &&
                mCurrentUser == null){
            // get current user
            mCurrentUser = mAuth.getCurrentUser();
        }

        if((mTrackingStatus != TrackMyTrip.TRACKING_STATUS.INITIAL)
                && (mTrackingStatus != TrackMyTrip.TRACKING_STATUS.CREATED)
                && (mTrackingStatus != TrackMyTrip.TRACKING_STATUS.STOPPED)){
            startRtShareActivity(500,
                    "com.garlenix.android.tmt.RTT_ACTION_SHARE_TRACK");
        }else {
            startRtShareActivity(501,
                    "com.garlenix.android.tmt.RTT_ACTION_SHARE_LOCATION");
        }
    }

    private void pauseTrackingService(){
        TrackerServiceController.pauseCurrentTrack(getContext());
    }


    /**
     * Runs the runnable on a newly created thread and returns that started thread. Every call
     * makes its own thread, with no pooling and no ordering between two calls.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }

    /**
     * Id 0 means there is no current track. A built track is marked active, and a null result from
     * Track.build is passed through unchanged.
     */
    private Track readCurrentTrack() {
        long currentTrackId = mTrackerStateMgr.getCurrentTrackId();

        if (currentTrackId != 0) {
            Track track = Track.build(currentTrackId, mContext);
            if (track != null) {
                track.setActiveTrack(true);
            }
            return track;
        } else {
            return null;
        }
    }

    /**
     * Called once the service connects. It resumes recording only if the tracker is stored as
     * active and the status is STARTED. It restarts live sharing when a share token is stored but
     * the sharer is not running.
     */
    private void restartTracking() {

        if (mTrackerStateMgr.isTrackerActive() && (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STARTED)) {

            TrackerServiceController.resumeCurrentTrack();
        }
        ShareToken rttShareToken = mTrackerStateMgr.getRttSharedToken();

        if (rttShareToken != null && !RealTimeSharer.getInstance(getContext()).isSharingActive()) {
            TrackerServiceController.startLiveSharing();
        }
    }

    /**
     * Forwards a location to the worker as an EXTEND_PATH message. mHandler is assigned inside the
     * worker's run, so until its looper is ready the location is silently dropped.
     */
    private void sendLocationToPathExtender(Location loc){
        if((mPathExtender != null) && (mPathExtender.mHandler != null)){
            Log.d(LOGTAG, "Send tracked path extension for location");

            Message msg = mPathExtender.mHandler.obtainMessage();
            msg.what = PathExtender.EXTEND_PATH;

            Bundle b = new Bundle();
            b.putParcelable("location", loc);
            msg.setData(b);
            mPathExtender.mHandler.sendMessage(msg);
        }
    }

    /**
     * Sent as a regular context broadcast, not through the local manager that this fragment
     * listens on.
     */
    private void sendNewTrackId(long trackId){
        Intent intent = new Intent(TrackMyTrip.REQUEST_SWITCH_CURRENT_TRACK);

        intent.putExtra("trackId", trackId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Adds the waypoint to the current track, stores its id so onActivityResult can rebuild it,
     * and shows it on the map. mCurrentTrack must be non-null here; createWaypoint checks this
     * before calling.
     */
    private void setCurrentPOI(WayPoint waypoint) {
        if (waypoint != null) {

            mCurrentPOI = mCurrentTrack.addWaypoint(waypoint);

            mTrackerStateMgr.saveCurrentWaypointId(waypoint.getId());

            if (mMapWrapper != null) {
                mMapWrapper.showPOI(waypoint, false, false);
            }
        }
    }

    /**
     * Creates the target image file, then starts the camera with request 101, which
     * onActivityResult handles. The wait flag takes the return value of takePicture. Without a
     * file, no camera opens and the flag stays false.
     */
    private void setPOIImageViaCamera() {
        mImageFilePath = POICreateDialog.createImageFile(mActivity, mCurrentTrack);

        if (mImageFilePath != null) {
            mWaitingForOperationFinished = POICreateDialog.takePicture(
                    TrackerFragment.this, mCurrentTrack, mImageFilePath,
                    101);
        } else {
            mWaitingForOperationFinished = false;
            Log.w(LOGTAG, "Camera not opened. Image path isn't accessible");
        }
    }

    /**
     * Function to show alert dialog
     * */
    private void showEnableGpsDialog(){

        // The positive button opens the system location settings; the negative button only closes
        // the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.gps_diabled));

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.gps_enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.gps_dont_enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        Dialog dlg = alertDialog.create();
        // Show dialog
        try {
            dlg.show();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening enable GPS dialog");
        }

    }

    /**
     * Function to show alert dialog
     * */
    private void showEnableProvidersDialog(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.providers_diabled));

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.providers_enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.providers_dont_enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        Dialog dlg = alertDialog.create();
        // Show dialog
        try {
            dlg.show();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening consent dialog");
        }

    }

    /**
     * Runs once the map is set up and applies the stored map type. With a current track it shows
     * the track and its waypoints, at zoom level 16 while STARTED or PAUSED and fitted to the
     * track otherwise. Without a track it shows the current location at zoom level 16.
     */
    private void showInitialMapContent() {

        if (mMapWrapper != null) {
            mMapWrapper.setMapType(mTrackerStateMgr.readMapType());

            if (mCurrentTrack != null) {
                ZOOM_MODE zoomTrack;

                if (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STARTED
                        || mTrackingStatus == TrackMyTrip.TRACKING_STATUS.PAUSED) {
                    zoomTrack = ZOOM_MODE.ZOOM_PREFERRED_LEVEL;
                } else {
                    zoomTrack = ZOOM_MODE.ZOOM_TO_TRACK;
                }
                showCurrentTrackOnMap(zoomTrack);

                mMapWrapper.showPointsOfInterest(mCurrentTrack.getWaypoints(), false);
            } else {
                showCurrentLocationOnMap(true, false, false);
                mMapWrapper.setZoomLevel(16);
            }
        }
    }

    /**
     * Draws a batch of locations. The path is extended only in a status other than INITIAL,
     * CREATED or STOPPED and when the online-path preference is on, while the camera always moves
     * to the last location. Nothing happens while a photo operation is pending or for an empty
     * list.
     */
    private void showLocationBufferOnMap(List<Location> locationBuffer, boolean smooth) {
        if (mMapWrapper != null
                && !mWaitingForOperationFinished
                && locationBuffer != null
                && locationBuffer.size() > 0) {

            if (mTrackingStatus != TrackMyTrip.TRACKING_STATUS.INITIAL
                    && mTrackingStatus != TrackMyTrip.TRACKING_STATUS.CREATED
                    && mTrackingStatus != TrackMyTrip.TRACKING_STATUS.STOPPED &&
                    mTrackerStateMgr.getShowCurrentPathOnline() ) {
                mMapWrapper.extendPath(locationBuffer, smooth);
            }

            if (locationBuffer.size() > 0) {
                mMapWrapper.gotoLocation(locationBuffer.get(locationBuffer.size()-1), false, true, true, false);
            }
        }
    }

    private void showShareLocationOnMap(Location loc) {
        if (mMapWrapper != null && (loc != null)) {
            mMapWrapper.gotoLocation(loc, false, true, true, true);
        }
    }

    private void showTrackCreationDialog() {

        createTrackCreationDialog();
    }

    private void showTrackCreationErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.create_track_error_title)
                .setMessage(R.string.create_track_error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        // Create the AlertDialog object
        Dialog dlg = builder.create();

        // Show dialog
        try {
            dlg.show();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening track creation error dialog");
        }
    }

    private void showWayPointCreationDialog() {
        mCurrentPOILocation = getCurrentLocation();
        POICreateDialog.createWaypointDialog(mContext, this);
    }

    private void startRtShareActivity(int requestId, String action) {
        Intent startRtSharerIntent = new Intent(getContext(), RTTSharingActivity.class);
        startRtSharerIntent.setAction(action);

        mActivity.startActivityForResult(startRtSharerIntent, requestId);
    }

    /**
     * Resumes the service's current track when PAUSED; any other status makes the service start a
     * new track.
     */
    private void startTracking(){
        if(mTrackingStatus == TrackMyTrip.TRACKING_STATUS.PAUSED) {
            TrackerServiceController.resumeCurrentTrack();
        }else{
            Context context = getContext();
            TrackerServiceController.startNewTrack(context);
        }
    }

    private void startUpdateStatistics() {
        if (mTrackerViewSlider != null) {
            mTrackerViewSlider.startUpdateStatistics();
        } else {
            Log.w(LOGTAG, "Statistic updates not started. Panel isn't correctly initialized.");
        }
    }

    /**
     * Falls back to the application context when getContext returns null after detaching, so the
     * service is still told to end the track.
     */
    private void stopTrackingService(){
        Context context = getContext();
        TrackerServiceController.endCurrentTrack(context == null ? TrackMyTrip.getAppContext() : context);
    }

    private void stopUpdateStatistics() {
        if (mTrackerViewSlider != null) {
            mTrackerViewSlider.stopUpdateStatistics();
        } else {
            Log.w(LOGTAG, "Statistic updates not stopped. Panel isn't correctly initialized.");
        }
    }

    /**
     * Nulling the field lets a later initMessageReceiver call register a fresh receiver.
     */
    private void unregisterMessageReceiver() {
        if (mMessageReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }
    // IWayPointCreator

    @Override
    public void createWaypoint(WayPoint item, int wayPointType) {
        // Needs a waypoint, the location captured when the dialog opened, and a current track;
        // otherwise a no-geodata toast is shown. Type 101 goes through the camera permission with
        // request 102, type 102 opens the gallery as request 102, and type 100 finishes the
        // waypoint at once without content.
        if (item != null && mCurrentPOILocation != null && mCurrentTrack != null) {
            item.setLocation(new POILocation(mContext,
                    mCurrentPOILocation));

            setCurrentPOI(item);
            showInterstitial(AdControl.INTERSTITIAL_TATGET.CREATE_POI);

            switch (wayPointType) {
                case 101:
                    if (mFirebaseAnalyticsControl != null) {
                        mFirebaseAnalyticsControl.logSetPOIPressed("poi_camera_photo");
                    }
                    // Request 102 with CAPTURE_IMAGE makes permissionCheckCallback call
                    // setPOIImageViaCamera, but only when the permission is granted.
                    mPermissionChecker.executeOperationWithPermissionCheck(
                            Manifest.permission.CAMERA, 102,
                            OPERATION_CODE_CAPTURE_IMAGE, R.string.permission_camera,
                            this);
                    break;
                case 102:
                    if (mFirebaseAnalyticsControl != null) {
                        mFirebaseAnalyticsControl.logSetPOIPressed("poi_gallery_photo");
                    }
                    mImageFilePath = POICreateDialog.createImageFile(mActivity, mCurrentTrack);

                    if (mImageFilePath != null) {
                        // takePicture gets request code 102 here, so onActivityResult treats the
                        // result as a gallery pick to copy into mImageFilePath.
                        mWaitingForOperationFinished = POICreateDialog.takePicture(
                                this, mCurrentTrack, mImageFilePath, 102);
                    } else {
                        mWaitingForOperationFinished = false;
                        Log.w(LOGTAG, "Gallery not opened. Image path isn't accessible");
                    }
                    break;
                case 100:
                    if (mFirebaseAnalyticsControl != null) {
                        mFirebaseAnalyticsControl.logSetPOIPressed("poi_no_content");
                    }
                    finishCurrentWayPoint();
                    break;
            }
        } else {
            showToast(R.string.waypoint_no_geodata);
        }

        // Cleared on every path, so a later dialog can't reuse an old position.
        mCurrentPOILocation = null;
    }

    /**
     * Run the same code as the confirm buttons of the pause and stop dialogs.
     */
    public void forcePauseTracking() {
        onPauseTracking();
    }

    public void forceStopTracking() {
        onStopTracking();
    }

    @Override
    public int getAppBarHeight() {
        // Returns 0 when the host has no app bar view. trackLoaded uses this height as top padding
        // when it fits a track to the map.
        View appBar = ((TMTMainActivity)getActivity()).getAppBar();
        int appBarHeight = 0 ;

        if (appBar != null) {
            appBarHeight = appBar.getHeight();
        }

        return appBarHeight;
    }

    @Override
    public Track getCurrentTrack() {
        return mCurrentTrack;
    }

    @Override
    public View getLayoutById(int id) {

        return mTrackerView.findViewById(id);
    }

    @Override
    public TrackMyTrip.TRACKING_STATUS getTrackingStatus() {

        return mTrackingStatus;
    }

    @Override
    public void hideToolbar() {

    }

    /**
     * Has no effect before onCreateView has produced the view.
     */
    public void keepScreenOn(boolean on) {
        if (mTrackerView != null) {
            mTrackerView.setKeepScreenOn(on);
        }
    }

    @Override
    public void loadingFailed() {

    }

    /**
     * Runs before onStart, so the activity, permission checker, remote config, auth and photo
     * capture are ready by the time init and the click handlers use them.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        mPermissionChecker = ((TMTMainActivity)mActivity).getPermissionChecker();

        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        mPhotoCapture = new PhotoCapture(mActivity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Track and pending waypoint are rebuilt from the stored ids rather than taken from
        // fields, because another activity ran in between.
        mCurrentTrack = readCurrentTrack();
        mCurrentPOI = getCurrentPOI();

        switch (requestCode) {
            // Camera result for a waypoint, from setPOIImageViaCamera. Success attaches the photo
            // through finishCurrentWayPoint; any other result deletes the half-made waypoint and
            // drops the path. Both branches clear the wait flag.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    finishCurrentWayPoint();
                    requestFinished();
                } else {
                    showToast(R.string.error_waypoint_camera_error);
                    mImageFilePath = null;
                    if (mCurrentPOI != null) {
                        mCurrentPOI.delete(true);
                        mCurrentPOI = null;
                    }
                    requestFinished();
                }
                break;
            // Gallery result. For a photo waypoint whose target file exists, the picked URI is
            // resolved to a path, decoded with the 2048 argument and written as JPEG at quality
            // 100 over the target file. An exception or a cancelled pick deletes the waypoint.
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (mCurrentPOI != null) {
                            if (mCurrentPOI.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
                                File f = new File(mImageFilePath);

                                if (f.exists()) {

                                    Uri imageUri = data.getData();
                                    String filePath = PhotoHelper.getImagePath(mContext, imageUri);

                                    if (filePath != null) {
                                        Bitmap bm = PhotoHelper
                                                .getPhotobyURI(filePath, 2048);

                                        // A null bitmap leaves the target file as it was, and the
                                        // waypoint is still finished.
                                        if (bm != null) {
                                            FileOutputStream fos = new FileOutputStream(f);
                                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.flush();
                                            fos.close();
                                        }
                                    }
                                }
                            }
                        }

                        finishCurrentWayPoint();
                        requestFinished();
                    } catch (Exception e) {
                        Log.e(LOGTAG, "Error occurred when trying to set gallery image for a waypoint.");
                        mImageFilePath = null;
                        if (mCurrentPOI != null) {
                            mCurrentPOI.delete(true);
                            mCurrentPOI = null;
                        }
                        requestFinished();
                    }
                } else {
                    mImageFilePath = null;
                    if (mCurrentPOI != null) {
                        mCurrentPOI.delete(true);
                        mCurrentPOI = null;
                    }
                    requestFinished();
                }
                break;
            // Request 103 comes from PhotoCapture. After it is handled, control falls through to
            // super.onActivityResult as well.
            case 103:
                mPhotoCapture.handleCaptureResult(requestCode, resultCode, data);
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the state manager and quality checker before any view exists. On a first attach
     * keepScreenOn has no view yet, so initScreenMode changes nothing; onResume applies it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        mTrackerStateMgr = new TrackerStateManager(mContext);
        mLocationQualityChecker = new LocationQualityChecker(mContext);

        initScreenMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses mContext from onAttach. The same listener object is unregistered in onDestroy.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefsChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu, so onPrepareOptionsMenu and onOptionsItemSelected run for the
        // clean entry.
        setHasOptionsMenu(true);

        binding = FragmentTrackerBinding.inflate(getLayoutInflater()); // Inflate layout using ViewBinding
        mTrackerView = binding.getRoot();

        return mTrackerView;
    }

    /**
     * Tears down what outlives the view: statistics updates, the pending single location request,
     * the worker looper (STOP_LOOPER ends its thread), the receiver, the ad and the preference
     * listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopUpdateStatistics();

        LastLocationFinder.getInstance(getContext()).cancelSingleUpdateRequest();

        if (mPathExtender != null) {
            Message m = mPathExtender.mHandler.obtainMessage();
            m.what = PathExtender.STOP_LOOPER;
            mPathExtender.mHandler.sendMessage(m);
            mPathExtender = null;
        }

        unregisterMessageReceiver();
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGotoCurrentLocation(View aButton) {
        // Leaves sharing mode, because showCurrentLocationOnMap does nothing while it is set. A
        // stopped track is cleared first, then the map moves smoothly to the current location,
        // keeping its zoom.
        mSharingMode = false;

        if(mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STOPPED) {
            cleanMap();
        }

        showCurrentLocationOnMap(true, false, true);
    }

    // OnMapReadyCallback
    @Override
    public void onMapReady(GoogleMap aGoogleMap) {
        // A MapException leaves the map without setup or initial content; it is only logged.
        mGoogleMap = aGoogleMap;
        if (mMapWrapper != null) {
            try {
                mMapWrapper.setUpMap(getContext(), mTrackerView, mGoogleMap);
                showInitialMapContent();

            } catch (MapException e) {
                Log.e(LOGTAG, "Couldn't initialize maps");
            }
        }
    }

    @Override
    public void onNewTrack(View aButton) {
        // Starting a track needs fine location. Request 100 with START_NEW_TRACK makes
        // permissionCheckCallback call onStartTracking when granted, or show a long toast when
        // denied.
        mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION,
                100, OPERATION_CODE_START_NEW_TRACK,
                R.string.permission_access_fine_location, this);
    }

    @Override
    public void onOpenCamera() {
        // Request 103 leads to the storage check and then to PhotoCapture, whose result returns as
        // request 103 in onActivityResult.
        mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.CAMERA,
                103, OPERATION_CODE_CAPTURE_IMAGE,
                R.string.permission_camera, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_clean) {
            cleanMap();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Saves the pending waypoint id, or -1, and cancels a running track load so trackLoaded
        // won't draw. It also stops statistics and the location request and clears the subtitle.
        mStopDisplayToasts = true;

        // store current poi id
        if (mCurrentPOI != null) {
            mTrackerStateMgr.saveCurrentWaypointId(mCurrentPOI.getId());
        } else {
            mTrackerStateMgr.saveCurrentWaypointId(-1);
        }

        if (mTrackLoader != null) {
            mTrackLoader.cancel(true);
            mTrackLoader = null;
        }

        stopUpdateStatistics();

        LastLocationFinder.getInstance(getContext()).cancelSingleUpdateRequest();

        if (mToolbar != null) {
            mToolbar.setSubtitle(null);
        }

        mActivity.invalidateOptionsMenu();

        // The remove-ads dialog is posted one second later on a Handler of the current thread. A
        // failure to show it is logged.
        if(mTrackerStateMgr.getShowRemoveAdsDialog()){
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    final Dialog removeAdsDialog = new RemoveAdsDialog(mActivity);
                    removeAdsDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    try{
                        removeAdsDialog.show();
                    }catch(Exception e){
                        Log.e(LOGTAG, "Exception occurred when opening remove ads dialog");
                    }
                }
            }, 1000);
        }

    }

    @Override
    public void onPauseTracking() {
        // Service, stored flag, buttons, title and toast change only when the tracker is stored as
        // active. The status becomes PAUSED in every case.
        if (mTrackerStateMgr.isTrackerActive()) {
            if (mFirebaseAnalyticsControl != null) {
                mFirebaseAnalyticsControl.logTrackerBtnPressed("tracker_pause_pressed");
            }
            pauseTrackingService();
            mTrackerStateMgr.trackerActive(false);
            mTrackerButtonsManager.updateFABsReadyForRecording(TrackMyTrip.TRACKING_STATUS.PAUSED);

            if (mToolbar != null) {
                mToolbar.setTitle(R.string.track_paused);
            }

            showToast(R.string.tracking_paused);
        }

        mTrackingStatus = TrackMyTrip.TRACKING_STATUS.PAUSED;

        // MSG_FINISH_SEGMENT, handled on the main thread, flushes the remaining buffered locations
        // into the drawn path and clears mLastTrackExtend. A resume therefore starts a new segment
        // instead of bridging the gap.
        if(mCurrentLocationBuffer != null){
            Message m = handlerPathExtension.obtainMessage();
            m.what = MSG_FINISH_SEGMENT;
            handlerPathExtension.sendMessage(m);
        }

        mTrackerViewSlider.pauseStats();

        mActivity.supportInvalidateOptionsMenu();

        initScreenMode();
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // The clean entry shows only for a stopped current track that is set to be shown.
        MenuItem item = menu.findItem(R.id.menu_clean);
        if(item != null) {
            item.setVisible((mCurrentTrack != null)
                            && mTrackerStateMgr.showTrack()
                            && (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STOPPED));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the blue-dot preference on each resume.
        if (mMapWrapper != null) {
            mMapWrapper.enableMyLocation(mTrackerStateMgr.useBlueSpotOnMap());
        }

        mStopDisplayToasts = false;

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mContext);

        mCurrentTrack = readCurrentTrack();

        // With a shown track, title and sharing mode follow the stored active flag, and sharing
        // mode is on only when STOPPED.
        if ((mCurrentTrack != null) && mTrackerStateMgr.showTrack()) {
            if (mTrackerStateMgr.isTrackerActive()) {
                mToolbar.setTitle(R.string.track_recording);
                mSharingMode = false;
            } else {
                mToolbar.setTitle(R.string.track_recorder);

                if(mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STOPPED){
                    mSharingMode = true;
                }else{
                    mSharingMode = false;
                }
            }
            mToolbar.setSubtitle(mCurrentTrack.getTitle());
        } else {
            // A stored track that isn't shown still gets the recording title. Its last valid
            // location is sent to the worker, which keeps it only when STARTED.
            if (mCurrentTrack != null) {
                mToolbar.setTitle(R.string.track_recording);
                mToolbar.setSubtitle(mCurrentTrack.getTitle());

                // send the last valid track location to the path extender
                mCurrentLocation = mCurrentTrack.getLastValidTrackLocation();

                sendLocationToPathExtender(mCurrentLocation);

            } else {
                mToolbar.setTitle(R.string.track_recorder);
                mToolbar.setSubtitle(null);

                if (mMapWrapper != null) {
                    mMapWrapper.clearMap();
                }
            }

            mSharingMode = false;
        }

        // Arms the first-location jump. This call passes keepZoom true, so it doesn't consume the
        // flag itself.
        mInitialLocationRequest = true;
        showCurrentLocationOnMap(true, true, false);

        startUpdateStatistics();

        mActivity.invalidateOptionsMenu();

        mCoordinatorLayout.invalidate();

        initScreenMode();
    }

    @Override
    public void onRtSharePressed(View btnRtShare) {
        openRttActivity();
    }

    @Override
    public void onSetMarkerPressed(View imgSetMarker) {
        if(mFirebaseAnalyticsControl != null) {
            mFirebaseAnalyticsControl.logTrackerBtnPressed("tracker_set_poi_pressed");
        }

        // Write permission is requested only when photos don't use app-specific storage. Request
        // 101 with SET_MARKER opens the waypoint dialog once granted.
        if (!TrackMyTrip.useAppSpecificStorage()) {
            mPermissionChecker.executeOperationWithPermissionCheck(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 101,
                    OPERATION_CODE_SET_MARKER, R.string.permission_write_external_sd,
                    this);
        } else {
            showWayPointCreationDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetches the signed-in user once, and only when remote config enables sign-in.
        if(mRemoteConfig.getBoolean(
                getString(R.string.app_rc_enable_signin)) &&
                mCurrentUser == null){
            // get current user
            mCurrentUser = mAuth.getCurrentUser();
        }

        // init rebuilds the map wrapper, buffers and panel on every start.
        init();
    }

    @Override
    public void onStartTracking() {

        // Nothing starts until the service connection observer has set this flag.
        if (mConnectionTrackingServiceEstablished) {
            mSharingMode = false;
            ShareToken rttShareToken = mTrackerStateMgr.getRttSharedToken();

            // A stored location-sharing token is switched to track sharing before recording
            // begins.
            if (rttShareToken != null && rttShareToken.getShareType().equals("SHARED_LOCATION")) {
                showToast(R.string.rtt_activity_rtt_modeswitch);
                TrackerServiceController.switchLiveSharing();
            }

            // From INITIAL, CREATED or STOPPED, a new track is created and stored before providers
            // are checked. Its title is the default prefix, two spaces and the formatted time.
            // From PAUSED or STARTED the call is a resume.
            if((mTrackingStatus == TrackMyTrip.TRACKING_STATUS.INITIAL)
                            || (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.CREATED)
                            || (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STOPPED)){
                if (mFirebaseAnalyticsControl != null) {
                    mFirebaseAnalyticsControl.logTrackerBtnPressed("tracker_start_pressed");
                }
                final long now = System.currentTimeMillis();
                String defaultTrackTitle = mContext.getString(R.string.default_track_prefix)
                        + "  " + TrackMyTrip.formatDateTime(now);
                createTrack(defaultTrackTitle, "", now);

                // Cleanup all locations from previous sessions
                mCurrentLocationBuffer.clear();

                // Clearing the buffers keeps locations from the previous session out of the new
                // path. mLastTrackExtend is cleared under mPathLock because the worker swaps it.
                synchronized (mPathLock) {
                    mLastTrackExtend.clear();
                }
                mLocReceivedCnt = 0;
            }else{
                if (mFirebaseAnalyticsControl != null) {
                    mFirebaseAnalyticsControl.logTrackerBtnPressed("tracker_resume_pressed");
                }
            }

            // Without an active GPS provider a dialog is shown, and the status stays as
            // createTrack left it, normally CREATED.
            if (checkActiveProviders()) {
                if (mCurrentTrack != null) {

                    startTracking();

                    mTrackerStateMgr.trackerActive(true);

                    if (mMapWrapper != null) {
                        mMapWrapper.setZoomLevel(16);
                    }

                    mTrackerButtonsManager.updateFABsIsRecording();

                    if (mCurrentTrack != null && mToolbar != null) {
                        mToolbar.setTitle(R.string.track_recording);
                        mToolbar.setSubtitle(mCurrentTrack.getTitle());
                    }

                    // STARTED is set only after startTracking, which reads the previous status to
                    // choose between resume and new track.
                    mTrackingStatus = TrackMyTrip.TRACKING_STATUS.STARTED;

                    mTrackerViewSlider.startStats();

                    mActivity.supportInvalidateOptionsMenu();
                    showToast(R.string.tracking_started);
                }
            }
            initScreenMode();
        }else {
            showToast(R.string.tracking_service_not_connected);
        }
    }

    public void onStopTracking() {
        // Stop time later stored through setTrackingStoppedAt.
        final long now = System.currentTimeMillis();

        if (mFirebaseAnalyticsControl != null) {
            mFirebaseAnalyticsControl.logTrackerBtnPressed("tracker_stop_pressed");
        }

        // Buffers are dropped only when a recording existed, that is, STARTED or PAUSED.
        if (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STARTED
                || mTrackingStatus == TrackMyTrip.TRACKING_STATUS.PAUSED) {
            mCurrentLocationBuffer.clear();
            synchronized (mPathLock) {
                mLastTrackExtend.clear();
            }
            mLocReceivedCnt = 0;
        }

        stopTrackingService();

        mTrackerStateMgr.trackerActive(false);

        // Track re-read from storage before marking it stopped. Status 1002 is the same code that
        // init maps to STOPPED.
        mCurrentTrack = readCurrentTrack();

        if (mCurrentTrack != null) {
            mCurrentTrack.setTrackingStoppedAt(now);
            if (mCurrentTrack.getStatus() != 1002) {
                mCurrentTrack.setStatus(1002);
            }
        }
        // keep the track if it has at least 10 locations or a waypoint, otherwise discard it
        boolean discardTrack;
        // Example: 9 locations and no waypoint discard the track on a background thread and clear
        // the map. 9 locations with one waypoint, or 10 without any, keep the track and open the
        // naming dialog. A null track takes the discard branch, where TrackDeleter ignores it.
        if (mCurrentTrack != null && ((mCurrentTrack.getTrackStatistics().getLocationCnt() >= 10) || mCurrentTrack.getWayPointCnt() != 0)) {

            showTrackCreationDialog();
            discardTrack = false;
        } else {
            performOnBackgroundThread(new TrackDeleter(mCurrentTrack));
            mTrackerStateMgr.saveCurrentTrackedId(0);

            mCurrentTrack = null;
            mTrackerStateMgr.setShowTrack(false);

            if (mToolbar != null) {
                mToolbar.setTitle(R.string.track_recorder);
                mToolbar.setSubtitle(null);
            }

            if (mMapWrapper != null) {
                mMapWrapper.clearMap();
            }

            showToast(R.string.tracker_not_enough_locations);

            mActivity.supportInvalidateOptionsMenu();
            discardTrack = true;
        }

        // revert to initial state
        mTrackerButtonsManager.updateFABsInitialScreen();
        // Status becomes STOPPED and sharing mode is turned on in both branches. After a discard
        // mCurrentTrack is null, so showCurrentTrackOnMap loads nothing.
        mTrackingStatus = TrackMyTrip.TRACKING_STATUS.STOPPED;

        mTrackerViewSlider.stopStats(discardTrack);

        initScreenMode();
        mSharingMode = true;
        showCurrentTrackOnMap(ZOOM_MODE.ZOOM_TO_TRACK);

    }

    public void openTrackByTackId(final long trackId) {
        // Shows a saved track as stopped. It is stored as current and shown, online path display
        // is turned on, status 1002 is stored, and the track is loaded fitted to the map.
        mTrackerStateMgr.saveCurrentTrackedId(trackId);
        mTrackerStateMgr.setShowTrack(true);
        mTrackerStateMgr.setShowCurrentPathOnline(true);

        mTrackerStateMgr.saveTrackingStatus(1002);
        mTrackingStatus = TrackMyTrip.TRACKING_STATUS.STOPPED;
        mCurrentTrack = readCurrentTrack();
        showCurrentTrackOnMap(ZOOM_MODE.ZOOM_TO_TRACK);

        mActivity.invalidateOptionsMenu();
        mCoordinatorLayout.invalidate();
    }

    @Override
    public void optimizedTrack(Track track) {

    }

    // IPermissionCheckCallback
    @Override
    public void permissionCheckCallback(int permissionRequestCode, int operationCode, boolean granted) {
        // Dispatches on the request code and, where codes are shared, on the operation code. 100
        // starts a track, 102 takes a waypoint photo, 101 with SET_MARKER opens the waypoint
        // dialog, 103 runs the photo capture flow, and 101 with WRITE_PHOTO starts the capture
        // intent.
        if (100 == permissionRequestCode
                && OPERATION_CODE_START_NEW_TRACK == operationCode) {
            if (granted) {
                onStartTracking();
            } else {
                Toast.makeText(
                        getContext(),
                        getString(R.string.permission_access_fine_location_not_granted),
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else if (102 == permissionRequestCode
                && OPERATION_CODE_CAPTURE_IMAGE == operationCode) {
            if (granted) {
                setPOIImageViaCamera();
            }
        } else if (101 == permissionRequestCode
                && OPERATION_CODE_SET_MARKER == operationCode) {
            if (granted) {
                showWayPointCreationDialog();
            }
        } else if(103 == permissionRequestCode) {
            // A storage check with WRITE_PHOTO follows when shared storage is used; otherwise the
            // capture starts at once.
            if (!TrackMyTrip.useAppSpecificStorage()) {
                mPermissionChecker.executeOperationWithPermissionCheck(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 101,
                        OPERATION_CODE_WRITE_PHOTO, R.string.permission_write_external_sd,
                        this);
            } else {
                mPhotoCapture.dispatchTakePictureIntent();
            }
        } else if(101 == permissionRequestCode
                && OPERATION_CODE_WRITE_PHOTO == operationCode) {
            mPhotoCapture.dispatchTakePictureIntent();
        }
    }

    @Override
    public void poiLoaded(WayPoint waypoint) {

    }

    @Override
    public void poisLoaded(List<WayPoint> waypoint) {

    }

    public boolean quitAppCheck() {
        // Returns true for INITIAL, CREATED, STOPPED and PAUSED, and false for STARTED or any
        // other status.
        boolean result = true;
        if(!((mTrackingStatus == TrackMyTrip.TRACKING_STATUS.INITIAL)
                || (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.CREATED)
                || (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STOPPED)
                || (mTrackingStatus == TrackMyTrip.TRACKING_STATUS.PAUSED))){
            result = false;
        }

        return result;
    }

    public void refreshViewOnSignIn(){
        // The live-share button is shown after sign-in only when remote config enables online
        // sharing.
        if(mRemoteConfig.getBoolean(mActivity.getString(R.string.app_rc_onlineSharingEnabled))){
            mTrackerButtonsManager.updateRtSharerBtnVisibility(View.VISIBLE);
        }
    }

    public void refreshViewOnSignOut(){
        // Signing out stops live sharing through the controller.
        TrackerServiceController.stopLiveSharing(true);
    }

    public void requestFinished() {
        // Clears the photo-wait flag, so path drawing and track loading resume.
        mWaitingForOperationFinished = false;
    }

    @Override
    public void setTrackingStatus(TrackMyTrip.TRACKING_STATUS status) {
        mTrackingStatus = status;
    }

    @Override
    public void shareLocationOnMap(boolean keepZoom, boolean getRevGeo, Location location,
                                   boolean smooth) {

        // Does nothing without a map wrapper or a location. For example, after onResume a call
        // with keepZoom false consumes mInitialLocationRequest and goes to the location with
        // smooth false and keepZoom true. Later calls with keepZoom false pass their values
        // through unchanged.
        if (mMapWrapper != null && location != null) {
            final boolean moveCameraForLocation = mInitialLocationRequest && !keepZoom;

            if (moveCameraForLocation) {
                mInitialLocationRequest = false;
                smooth = false;
                keepZoom = true;
            }

            mMapWrapper.gotoLocation(location, smooth, keepZoom, true, mShareLocation);

            // With getRevGeo the address is looked up asynchronously and shown as a String toast,
            // which is suppressed after onPause.
            if (getRevGeo) {
                // get rev geo code
                class RevCodeResult implements IMapsAsyncResult {
                    @Override
                    public void onRevGeocodeFormattedResult(boolean success, String formattedAddress) {
                        if (success) {
                            showToast(formattedAddress);
                        }
                    }

                    @Override
                    public void onRevGeocodeResult(boolean success, List<Address> aAddresses) {
                        // do nothing
                    }
                }

                RevCodeResult mCodeResult = new RevCodeResult();


                mMapWrapper.getReverseGeocode(new LatLng(location.getLatitude(),
                        location.getLongitude()), mCodeResult, true);
            }
        }
    }

    @Override
    public void showCurrentLocationOnMap(boolean keepZoom, boolean getRevGeo, boolean smooth) {
        // Suppressed in sharing mode, so a shown stopped track keeps the camera where it is.
        if (!mSharingMode) {
            shareLocationOnMap(keepZoom, getRevGeo, getCurrentLocation(), smooth);
        }
    }

    public void showCurrentTrackOnMap(final ZOOM_MODE aZoomMode) {
        // Skipped while a photo operation is pending. Otherwise it clears the map, records the
        // zoom mode for trackLoaded and starts an asynchronous load of the current track. With
        // online path display off it only clears the map.
        if (!mWaitingForOperationFinished && (mMapWrapper != null)) {
            if (mTrackerStateMgr.getShowCurrentPathOnline()) {

                if (mMapWrapper != null) {
                    if (mCurrentTrack != null) {

                        mZoomMode = aZoomMode;
                        mMapWrapper.clearMap();

                        mTrackLoader = LoadTrackdataTask.loadTrack(mContext,
                                mCurrentTrack.getId(), this, true, null, false, true);
                    }
                }
            }else{
                mMapWrapper.clearMap();
            }

        }
    }

    @Override
    public void showPauseTrackingDialog(View view) {

        // Confirming runs onPauseTracking; cancelling only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.pause_tacking_dialog_message));

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPauseTracking();

            }
        });

        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        Dialog dlg = alertDialog.create();
        // Show dialog
        try {
            dlg.show();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening pause tracking dialog");
        }
    }

    @Override
    public void showStopTrackingDialog(View view) {

        // Confirming runs onStopTracking; cancelling only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getResources().getString(R.string.stop_tacking_dialog_message));

        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onStopTracking();

            }
        });

        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        Dialog dlg = alertDialog.create();
        // Show dialog
        try {
            dlg.show();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening stop tracking dialog");
        }
    }

    @Override
    public void showToolbar() {

    }

    // ITrackLoaderCallbacks
    @Override
    public void trackLoaded(final Track track) {
        // A null loader means the load was cancelled in onPause or its result already consumed, so
        // the track is ignored. Drawing is posted to the UI thread, and the loader is read there
        // before being cleared.
        if (mTrackLoader != null) {
            final List<Location> trackLocations = mTrackLoader.getMapLocations();

            mCurrentTrack = track;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((mMapWrapper != null) && (mCurrentTrack != null)) {
                        switch (mZoomMode) {
                            case ZOOM_TO_TRACK:

                                SupportMapFragment mapFragment = (SupportMapFragment)
                                        getChildFragmentManager().findFragmentById(R.id.google_map);
                                // Fits the track to the measured map size, using the app bar
                                // height plus 100 pixels as padding; a 168-pixel app bar gives
                                // 268. Without the map fragment the wrapper fits the track without
                                // dimensions.
                                if (mapFragment != null) {
                                    int mapWidth = mapFragment.getView().getMeasuredWidth();
                                    int mapHeight = mapFragment.getView().getMeasuredHeight();
                                    int appbarHeight = getAppBarHeight();

                                    // add a slight padding
                                    appbarHeight += 100;

                                    mMapWrapper.zoomToBoundingBox(trackLocations, mapWidth, mapHeight, appbarHeight, false);
                                } else {
                                    mMapWrapper.zoomToBoundingBox(trackLocations, false);
                                }
                                break;
                            case ZOOM_PREFERRED_LEVEL:
                                // Sets zoom level 16, then falls through to the default break.
                                // NO_ZOOM leaves the camera as it is.
                                mMapWrapper.setZoomLevel(16);
                            default:
                                break;
                        }

                        mMapWrapper.drawTrack(
                                mTrackLoader.getOptimizedTrackSegments(),
                                mTrackLoader.getOptimizedTrackPath(), mTrackLoader.getPOIs(),
                                false, false, false);

                        // Outside sharing mode the camera goes to the last point of the optimized
                        // path. In sharing mode, start and stop markers follow the preference.
                        if (!mSharingMode) {
                            // show track on map, do not extend existing track
                            mMapWrapper.drawTrack(
                                    mTrackLoader.getOptimizedTrackSegments(),
                                    mTrackLoader.getOptimizedTrackPath(), mTrackLoader.getPOIs(),
                                    false, false, false);

                            // goto last position of map
                            if (mTrackLoader.getOptimizedTrackPath() != null
                                    && mTrackLoader.getOptimizedTrackPath().size() > 0) {
                                int posCnt = mTrackLoader.getOptimizedTrackPath().size();
                                Location loc =  mTrackLoader.getOptimizedTrackPath().get(posCnt-1);
                                mMapWrapper.gotoLocation(loc, false, true, true, false);
                            }
                        } else {
                            boolean showMarker = mTrackerStateMgr.showShowStartStopMarker();
                            mMapWrapper.drawTrack(
                                    mTrackLoader.getOptimizedTrackSegments(),
                                    mTrackLoader.getOptimizedTrackPath(), mTrackLoader.getPOIs(),
                                    showMarker, showMarker, false);
                        }
                    }
                    // Cleared last, so a later trackLoaded without a new load is ignored.
                    mTrackLoader = null;
                }
            });
        }
    }

    /**
     * Worker with its own looper that receives locations from sendLocationToPathExtender and
     * batches them. Merging with LocationUtils.extend therefore runs off the main thread, and the
     * results go back to handlerPathExtension.
     */
    private final class PathExtender implements Runnable {

        /**
         * Worker message codes, separate from the MSG_ codes of the main handler.
         */
        public static final int STOP_LOOPER = 0;
        public static final int EXTEND_PATH = 1;

        /**
         * Null until run has prepared the looper and created the handler.
         */
        public Handler mHandler;

        private void handlePathMessage(final Message msg) {
            switch (msg.what) {
                case EXTEND_PATH:
                    Location loc = msg.getData().getParcelable("location");

                    // Locations are ignored unless status is STARTED, so those sent while paused
                    // or stopped never reach the path.
                    if (loc != null && mTrackingStatus == TrackMyTrip.TRACKING_STATUS.STARTED) {
                        try {
                            // put blocks while the queue is full; an interrupt during that wait
                            // drops the location.
                            mCurrentLocationBuffer.put(loc);

                            // At three buffered locations the batch is drained and merged into the
                            // segment, with 2 passed to LocationUtils.extend as given. The merged
                            // list replaces mLastTrackExtend under the lock and is sent whole to
                            // the main thread.
                            if (mCurrentLocationBuffer.size() == MERGE_LOCATIONBUFFER_LIMT) {
                                ArrayList<Location> al = new ArrayList<Location>();
                                mCurrentLocationBuffer.drainTo(al);

                                List<Location> resultLocationList;
                                synchronized (mPathLock) {
                                    resultLocationList =
                                            LocationUtils.extend(mLastTrackExtend, al, 2);
                                    mLastTrackExtend = resultLocationList;
                                }

                                Log.d(LOGTAG, "Extended tracked path with current buffer");

                                Message mSend = handlerPathExtension.obtainMessage();
                                mSend.what = MSG_EXTEND_PATH;

                                Bundle b = new Bundle();
                                // The cast requires the list returned by LocationUtils.extend to
                                // be an ArrayList; otherwise it throws ClassCastException.
                                b.putParcelableArrayList("locations", (ArrayList<Location>) resultLocationList);
                                mSend.setData(b);
                                handlerPathExtension.sendMessage(mSend);
                            } else if (mCurrentLocationBuffer.size() > 0) {
                                // add location from location buffer to path
                                Location[] destArray = new Location[mCurrentLocationBuffer.size()];
                                // Fewer than three locations are copied, not drained, and drawn as
                                // a temporary path. They stay buffered for the next merge.
                                mCurrentLocationBuffer.toArray(destArray);
                                ArrayList<Location> locationListArr = new ArrayList<>(Arrays.asList(destArray));

                                // only show current location buffer
                                Message mSend = handlerPathExtension.obtainMessage();
                                mSend.what = TrackerFragment.MSG_TEMP_PATH;

                                Bundle b = new Bundle();
                                b.putParcelableArrayList("locations", locationListArr);
                                mSend.setData(b);

                                handlerPathExtension.sendMessage(mSend);
                            }
                        } catch (final InterruptedException e) {
                            // NOOP
                        }
                    }
                    break;
                case STOP_LOOPER:
                    // Quitting ends Looper.loop, so run returns and the thread finishes. Control
                    // then falls through to the default break.
                    Looper.myLooper().quit();
                default:
                    break;
            }
        }

        @Override
        public void run() {
            // The handler is created on this thread after Looper.prepare, so its messages are
            // handled here.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    handlePathMessage(msg);
                }
            };
            Looper.loop();
        }
    }

    // handler for updating the map
    private final Handler handlerPathExtension = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Created with the no-argument Handler constructor while the fragment is built, so it
            // runs on the looper of the constructing thread, where the map is drawn.
            List<Location> rl;
            switch (msg.what) {
                case MSG_EXTEND_PATH:

                    rl = msg.getData().getParcelableArrayList("locations");
                    if (rl != null) {
                        Log.d(LOGTAG, "Show extended track on map");
                        showLocationBufferOnMap(rl, true);
                    }
                    break;
                // Flushes the rest of the buffer into the segment and draws it without smoothing.
                // It then clears the segment and resets the position marker, so the next locations
                // start a separate segment. Unlike the worker's merge, the result is not stored
                // back into mLastTrackExtend.
                case MSG_FINISH_SEGMENT:
                    if (mCurrentLocationBuffer != null) {
                        ArrayList<Location> al = new ArrayList<Location>();
                        mCurrentLocationBuffer.drainTo(al);
                        mCurrentLocationBuffer.clear();

                        List<Location> resultLocationList;
                        synchronized (mPathLock) {
                            resultLocationList =
                                    LocationUtils.extend(mLastTrackExtend, al, 2);
                        }
                        if ((resultLocationList != null)
                                && (resultLocationList.size() > 0)) {
                            Log.d(LOGTAG, "Finishing current segment of track on map");
                            showLocationBufferOnMap(resultLocationList, false);
                        }
                    }

                    synchronized (mPathLock) {
                        if (mLastTrackExtend != null) {
                            mLastTrackExtend.clear();
                        }
                    }

                    if (mMapWrapper != null) {
                        mMapWrapper.resetCurrentPositionMarker();
                    }
                    break;
                case MSG_TEMP_PATH:
                    // Temporary paths of one or two locations are drawn smoothed, like merged
                    // ones.
                    rl = msg.getData().getParcelableArrayList("locations");
                    if (rl != null) {
                        Log.d(LOGTAG, "Show temporary track segment on map");
                        showLocationBufferOnMap(rl, true);
                    }
                    break;
            }
        }
    };

    private Runnable updateTrack = new Runnable() {
        @Override
        public void run() {
            // Saves the current track if there is one.
            if (mCurrentTrack != null) {
                mCurrentTrack.update();
            }
        }
    };

    private Runnable updateTrackData = new Runnable() {
        @Override
        public void run() {
            // Saves the pending waypoint and then forgets it, so it is not saved again, before
            // saving the track.
            if (mCurrentPOI != null) {
                mCurrentPOI.update();
                mCurrentPOI = null;
            }
            if (mCurrentTrack != null) {
                mCurrentTrack.update();
            }
        }
    };

    public class TrackUpdater implements Runnable {
        private Track track;

        public TrackUpdater(Track track) {
            this.track = track;
        }

        @Override
        public void run() {
            // Saves the track passed in and logs the trip through mFirebaseAnalyticsControl, which
            // onResume assigns.
            if (track != null) {
                track.update();

                mFirebaseAnalyticsControl.logTrackedTrip(track);
            }
        }
    }

    public class TrackDeleter implements Runnable {
        private Track track;

        public TrackDeleter(Track track) {
            this.track = track;
        }

        @Override
        public void run() {
            // Deletes the given track on the background thread; a null track is ignored.
            if (track != null) {
                track.delete(true);
            }
        }
    }
}
