/*
 * Shows one track, one POI or a list of POIs on a Google map inside the details screen, and lets
 * the user drop new waypoints onto a track. Data comes from the hosting activity through
 * ITrackDetailsCallbacks (pulled in onResume and getShareData) or from a LoadTrackdataTask started
 * by reloadData. That task reports back through trackLoaded, poiLoaded or poisLoaded, which post
 * the drawing to the UI thread, and onMapReady redraws any data already held. Placing a waypoint
 * goes from the FAB click, through an optional storage permission check, into an action mode with
 * a crosshair image, then POICreateDialog and createWaypoint, then an optional camera or gallery
 * intent, onActivityResult and finishCurrentWayPoint, which reverse-geocodes and saves it. A
 * permission request keeps its request code, operation code and callback in three fields until the
 * result returns.
 */
package com.garlenix.android.tmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.actionmode.POIUpdateActionMode;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.api.IMapsAsyncResult;
import com.garlenix.android.tmt.api.IPOIUpdate;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.api.IWayPointCreator;
import com.garlenix.android.tmt.dialog.POICreateDialog;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.exception.MapException;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.share.TrackerSharer;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;
import com.garlenix.android.tmt.utils.LocationUtils;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MapPagerFragment extends Fragment implements OnMapReadyCallback,
								   ITrackLoaderCallbacks,
								   IDriveAsyncConnectorCallback,
								   IPOIUpdate,
								   IWayPointCreator,
								   DetailsActivity.IDetailsFragments,
									IPermissionCheckExecutor,
									IPermissionCheckCallback {

	private final static String LOGTAG = MapPagerFragment.class.getSimpleName();

	/**
	 * Argument keys; each factory sets exactly one. onCreate reads them with defaults of 0 for the
	 * track and -1 for the single POI, and those defaults mean "not set" in reloadData and the
	 * menu methods.
	 */
	static public final String TRACK_ID_KEY = "MapFragment$TrackId";
	static public final String POI_ID_KEY = "MapFragment$PoiId";
	static public final String POI_ID_LIST_KEY = "MapFragment$PoiIdList";

	/**
	 * Operation codes tell permissionCheckCallback which action to resume once a permission is
	 * granted; each is checked together with a request code.
	 */
	private static final int OPERATION_CODE_SET_MARKER = 1;
	private static final int OPERATION_CODE_CAPTURE_IMAGE = 2;
	private static final int OPERATION_CODE_SHOW_ON_MAP = 3;

	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult against
	 * mPermissionCheckRequestCode.
	 */
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 401;
	public static final int REQUEST_CAMERA = 402;

	private GoogleMap mGoogleMap;
	/**
	 * Created in init from the child SupportMapFragment; the drawing methods skip their work while
	 * it is null.
	 */
	protected MapWrapper mMapWrapper;

	private FloatingActionButton mFABSetPOI;
	private AppBarLayout mAppBar;
	private TabLayout mTabBarLayout;
	private Toolbar mToolbar;
	/**
	 * Measured app bar height, read after data is shown and used as the FAB's top margin in
	 * getFABLayoutParameters; 0 until then.
	 */
	private int        mAppBarHeight = 0;

	/**
	 * Created in onActivityCreated; holds persisted settings such as the current waypoint id, the
	 * filter values and the start/stop marker option.
	 */
	private TrackerStateManager trackerStateMgr;

	/**
	 * The running load task. It is cancelled and set to null on pause, before the optimization
	 * dialog starts a new load, and right after trackLoaded has copied its results;
	 * requestFinished treats null as "no load running".
	 */
	protected LoadTrackdataTask mTrackPointLoader = null;

	/**
	 * Display switches: optimized or raw path, the info overlay and the direction arrows. The
	 * track menu item titles are derived from the first two.
	 */
	private boolean mShowOptimizedTrack = true;
	private boolean mShowTrackInfo = false;
	private boolean mShowDirectionArrows = false;

	/**
	 * Set in onActivityCreated, so it is null in onCreate and onCreateView.
	 */
	private FragmentActivity mActivity;
	private FrameLayout      mFragmentLayout;
	private SupportMapFragment mMapFrag;

	private long mTrackId;

	private long mPoiId;
	private long[] mPoiIds;

	protected Track mTrack;
	protected WayPoint mPOI;
	/**
	 * Set to UPLOAD_ACTION when export starts; reset to NO_ACTION when the Drive task finishes,
	 * except after a resolvable error.
	 */
	private int mCurrentAction;
	/**
	 * Raw and optimized path data, taken either from the host activity or from the loader in
	 * trackLoaded.
	 */
	private List<Segment> mTrackSegments;
	private List<Location> mTrackLocations;
	private List<Segment> mOptimizedTrackSegments;
	private List<Location> mOptimizedTrackLocations;
	protected List<WayPoint> mPOIs;
	/**
	 * Window point under the crosshair image, recomputed on every global layout. createWaypoint
	 * turns it into map coordinates, and setPOI opens the create dialog only when it is known.
	 */
	private Point mNewPOIPosition;
	/**
	 * Waypoint being created. Its id is also persisted through trackerStateMgr so onActivityResult
	 * can rebuild it with getCurrentPOI.
	 */
	private WayPoint mCurrentPOI;
	/**
	 * Target file for the waypoint image; saved in the instance state under "file-uri" and
	 * restored in onCreate.
	 */
	private String mImageFilePath;
	/**
	 * True while a camera or gallery intent has been started for the current waypoint; cleared in
	 * requestFinished.
	 */
	private boolean mWaitingForOperationFinished;
	/**
	 * Whether the FAB has been raised above a marker's info window: a marker click raises it, a
	 * map click lowers it, and onResume resets the flag.
	 */
	private boolean mFABMovedUp = false;
	/**
	 * True once something has been drawn; getShareData then snapshots the map directly. Reset in
	 * onPause.
	 */
	private boolean mTrackMapLoaded = false;
	private POIUpdateActionMode mPOIUpdateCallback;

	/**
	 * Pending permission request; -1, -1 and null mean none is pending.
	 */
	private int	mPermissionCheckRequestCode = -1;
	private int	mPermissionCheckOperationCode = -1;
	private IPermissionCheckCallback mPermissionCheckCallback;

	/**
	 * Wraps each Location with the given track id, in the same order, for the exporter; an empty
	 * input gives an empty list.
	 */
	static private List<TrackerLocation> buildTrackerLocations(long trackId, List<Location> locations) {
		List<TrackerLocation> trackerLocations = new ArrayList<>();
		for(Location l : locations) {
			trackerLocations.add(new TrackerLocation(l, trackId));
		}
		return trackerLocations;
	}

	/**
	 * Removes the drawn path and markers from the map when a wrapper exists, then drops the data
	 * references.
	 */
	private void clearTack() {
		if(mMapWrapper != null) {
			mMapWrapper.clearPath();
			mMapWrapper.clearMap();
		}
		clearTrackData();
	}

	/**
	 * Only the references are dropped: the lists are shared with DetailsActivity and the other tabs.
	 */
	private void clearTrackData() {
		if (mTrackSegments != null) {
			mTrackSegments = null;
		}

		if (mTrackLocations != null) {
			mTrackLocations = null;
		}

		if (mOptimizedTrackSegments != null) {
			mOptimizedTrackSegments = null;
		}

		if (mOptimizedTrackLocations != null) {
			mOptimizedTrackLocations = null;
		}

		if(mPOIs != null) {
			mPOIs = null;
		}
		mPOI = null;
	}

	/**
	 * On OK, reads tolerance and maximum speed from the dialog. If the checkbox is ticked, it
	 * persists them converted to meters and meters per second. It then cancels any running load,
	 * drops the held data and reloads the track with these filter values; trackLoaded picks up and
	 * draws the result. Cancel only closes the dialog.
	 */
	private void createOptimizationDialog() {
		final LinearLayout dialogView = createOptimizationDialogView();
		AlertDialog.Builder db = new AlertDialog.Builder(mActivity);

		db.setMessage(R.string.optimization_dialog_title);
		db.setView(dialogView).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText etTolerence = (EditText) dialogView
								.findViewById(R.id.optimization_tolerance);
						EditText etMaxSpeed = (EditText) dialogView
								.findViewById(R.id.optimization_maxspeed);

						float tolerance = Float.valueOf(etTolerence.getText()
								.toString());
						float maxspeed = Float.valueOf(etMaxSpeed.getText()
								.toString());

						CheckBox cbStoreValues = (CheckBox) dialogView
								.findViewById(R.id.storePrefCB);
						if (cbStoreValues.isChecked()) {
							trackerStateMgr
									.setMaxReasonableSpeed(
											UnitsUtils
													.formatSpeedToMeterPerSec(
															mActivity,
															maxspeed));
							trackerStateMgr
									.setReductionTolerance(
											UnitsUtils
													.formatDistanceToMeter(
															mActivity,
															tolerance));
						}

						// Forced on so displayLoadedTrack draws the optimized lists when the
						// reload finishes.
						MapPagerFragment.this.mShowOptimizedTrack = true;
						if (mTrackPointLoader != null) {
							mTrackPointLoader.cancel(true);
							mTrackPointLoader = null;
						}
						LocationUtils.FilterValues filterValues = new LocationUtils.FilterValues();
						filterValues.maxReasonableSpeed = maxspeed;
						filterValues.reductionTolerance = tolerance;

						// Old lists are dropped first so nothing stale is drawn between now and
						// trackLoaded.
						clearTrackData();

						mTrackPointLoader = LoadTrackdataTask.loadTrack(mActivity,
								mTrackId,
								MapPagerFragment.this, true, filterValues,
								false, true);
						dialog.cancel();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog ad = db.create();
		ad.show();
	}

	/**
	 * Fills the dialog with the stored tolerance and maximum speed converted from meters and
	 * meters per second into the user's display units, and sets the matching unit labels.
	 */
	private LinearLayout createOptimizationDialogView() {
		LayoutInflater adbInflater = LayoutInflater.from(mActivity);
		LinearLayout dialogView = (LinearLayout) adbInflater.inflate(
				R.layout.dialog_optimization, null, false);

		EditText etTolerence = (EditText) dialogView
				.findViewById(R.id.optimization_tolerance);
		etTolerence.setText(String.valueOf(UnitsUtils
				.formatDistanceFromMeter(mActivity, trackerStateMgr
						.getReductionTolerance())));

		EditText etMaxSpeed = (EditText) dialogView
				.findViewById(R.id.optimization_maxspeed);
		etMaxSpeed.setText(String.valueOf(UnitsUtils.formatSpeedFromMetersPerSec(
				mActivity, trackerStateMgr.getMaxReasonableSpeed())));

		final TextView toleranceUnits = (TextView) dialogView
				.findViewById(R.id.optimization_tolerance_units);
		toleranceUnits.setText(UnitsUtils.getDistanceUnits(mActivity,
				trackerStateMgr.getReductionTolerance()));

		final TextView maxSpeedUnits = (TextView) dialogView
				.findViewById(R.id.optimization_maxspeed_units);
		maxSpeedUnits.setText(UnitsUtils.getSpeedUnits(mActivity,
				trackerStateMgr.getMaxReasonableSpeed()));
		return dialogView;
	}

	/**
	 * Each factory puts one id into the arguments; onCreate reads it back to pick the single-POI,
	 * POI-list or track mode.
	 */
	public static MapPagerFragment createPoiMapInstance(long poiId) {
		MapPagerFragment mapFragment = new MapPagerFragment();

		Bundle bundle = new Bundle();
		bundle.putLong(POI_ID_KEY, poiId);
		mapFragment.setArguments(bundle);
		return mapFragment;
	}

	public static MapPagerFragment createPoisMapInstance(long[] poiIds) {
		MapPagerFragment mapFragment = new MapPagerFragment();

		Bundle bundle = new Bundle();
		bundle.putLongArray(POI_ID_LIST_KEY, poiIds);
		mapFragment.setArguments(bundle);
		return mapFragment;
	}

	public static MapPagerFragment createTrackMapInstance(long trackId) {
		MapPagerFragment mapFragment = new MapPagerFragment();

		Bundle bundle = new Bundle();
		bundle.putLong(TRACK_ID_KEY, trackId);
		mapFragment.setArguments(bundle);
		return mapFragment;
	}

	/**
	 * Builds a Location with provider "SharePOI" and the current time as its timestamp, from map
	 * coordinates; used for a newly placed waypoint.
	 */
	private Location creteLocation(LatLng latLng) {
		Location location = new Location("SharePOI");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		location.setTime(System.currentTimeMillis());

		return location;
	}

	/**
	 * Clears the map, zooms to the bounding box of all POI locations using the measured map view
	 * size and no border, then draws the POI markers. mTrackMapLoaded is set even when nothing was
	 * drawn, so a later share snapshots right away.
	 */
	private void displayLoadedPOIs() {
		if(mMapWrapper != null) {
			mMapWrapper.clearMap();
			if (mPOIs != null && mPOIs.size() > 0) {
				List<Location> locations = new ArrayList<>();
				for (WayPoint p : mPOIs) {
					locations.add(p.getLocation().toLocation());
				}

				int xSize = mMapFrag.getView().getMeasuredWidth();
				int ySize = mMapFrag.getView().getMeasuredHeight();

				mMapWrapper.zoomToBoundingBox(locations, xSize, ySize, 0, false);
				mMapWrapper.showPointsOfInterest(mPOIs, true);
			}
		}
		mTrackMapLoaded = true;
	}

	/**
	 * Draws either the optimized or the raw lists, depending on mShowOptimizedTrack, and fills the
	 * info overlay with the mode title and the location count. When the map view has not been
	 * measured yet (width or height 0), nothing is zoomed or drawn, but mTrackMapLoaded is still
	 * set once a track is held.
	 */
	private void displayLoadedTrack(ISharedDataCallback sdc) {
		if(mMapWrapper != null) {
			mMapWrapper.clearMap();
			if (mTrack != null) {
				LinearLayout mapInfo = (LinearLayout) mFragmentLayout.findViewById(R.id.mapInfoText);
				if (mapInfo != null) {
					if (mShowTrackInfo) {
						mapInfo.setVisibility(View.VISIBLE);
					}
					TextView tvTitle = (TextView) mFragmentLayout.findViewById(R.id.trackQualityTitle);
					TextView tvLocCnt = (TextView) mFragmentLayout.findViewById(R.id.locationCnt);

					if (mShowOptimizedTrack) {
						if (tvTitle != null) {
							tvTitle.setText(getString(R.string.optimized_track));
						}
						if (tvLocCnt != null && mOptimizedTrackLocations != null) {
							// The "{0}" placeholder in the string resource is replaced by the
							// count, so 350 optimized locations put "350" into the text.
							tvLocCnt.setText(getString(R.string.displayed_track_locations).replace("{0}", String.valueOf(mOptimizedTrackLocations.size())));
						}
					} else {
						if (tvTitle != null) {
							tvTitle.setText(getString(R.string.raw_track));
						}
						if (tvLocCnt != null && mTrackLocations != null) {
							tvLocCnt.setText(getString(R.string.displayed_track_locations).replace("{0}", String.valueOf(mTrackLocations.size())));
						}
					}
				}

				int xSize = mMapFrag.getView().getMeasuredWidth();
				int ySize = mMapFrag.getView().getMeasuredHeight();
				// The zoom border is 20% of the map height: a 1000 px tall map leaves 200 px
				// around the bounding box.
				int zoomBorder = (int) (ySize * 0.2);

				if (xSize > 0 && ySize > 0) {
					if (mShowOptimizedTrack) {
						if (mOptimizedTrackLocations != null) {
							// POI locations are merged in so the bounding box also covers
							// waypoints that lie off the path.
							List<Location> mergedLocations = getMergedLocations(mOptimizedTrackLocations);
							mMapWrapper.zoomToBoundingBox(mergedLocations, xSize, ySize, zoomBorder, false);

							boolean startAndEndMarker = trackerStateMgr.showShowStartStopMarker();
							mMapWrapper.drawTrack(mOptimizedTrackSegments, mOptimizedTrackLocations,
									mPOIs, startAndEndMarker, startAndEndMarker, true);
						}
					} else if (mTrackLocations != null) {
						List<Location> mergedLocations = getMergedLocations(mTrackLocations);
						mMapWrapper.zoomToBoundingBox(mergedLocations, xSize, ySize, zoomBorder, false);
						boolean startAndEndMarker = trackerStateMgr.showShowStartStopMarker();
						mMapWrapper.drawTrack(mTrackSegments, mTrackLocations, mPOIs,
								startAndEndMarker, startAndEndMarker, true);
					}
					mMapWrapper.directionArrowsVisibility(mShowDirectionArrows);
				}

				// A callback is passed only from getShareData; the snapshot is taken after drawing
				// so it shows the track.
				if (sdc != null) {
					TrackerSharer.takeMapSnapshot(getActivity(), mMapWrapper, sdc, true);
				}
				mTrackMapLoaded = true;
			}
		}
	}

	/**
	 * Attaches the image at mImageFilePath as a Photo when a path is set, then saves the waypoint
	 * and clears the creation state, resetting the persisted id to -1 so getCurrentPOI returns
	 * null afterwards. With a map wrapper this happens inside the asynchronous reverse-geocode
	 * callback, with the formatted address set on success. Without a wrapper it happens at once,
	 * with no address.
	 */
	private void finishCurrentWayPoint() {
		if (mCurrentPOI != null) {
			if (mImageFilePath != null) {
				Photo photo = new Photo(mActivity);
				photo.setAbsolutePath(mImageFilePath);
				mCurrentPOI.setContent(photo);
			}

			// Execute reverse geo coding to get formatted address
			if (mMapWrapper != null) {
				Location poiLocation = mCurrentPOI.getLocation().toLocation();
				// The callback reads the field mCurrentPOI when it runs, not the value it had when
				// the request was made.
				class RevCodeResult implements IMapsAsyncResult {
					@Override
					public void onRevGeocodeFormattedResult(boolean succeed, String address) {
						if (succeed) {
							mCurrentPOI.setAddress(address);
						}

						mCurrentPOI.update();
						mCurrentPOI = null;
						trackerStateMgr.saveCurrentWaypointId(-1);
						mImageFilePath = null;
					}

					@Override
					public void onRevGeocodeResult(boolean succeed, List<Address> addresses) {
					}
				}
				RevCodeResult result = new RevCodeResult();

				mMapWrapper.getReverseGeocode(new LatLng(poiLocation.getLatitude(), poiLocation.getLongitude()), result, true);
			} else {
				mCurrentPOI.update();
				mCurrentPOI = null;
				trackerStateMgr.saveCurrentWaypointId(-1);
				mImageFilePath = null;
			}
		}
	}

	/**
	 * Rebuilds the in-progress waypoint from the persisted id, which is -1 when none is in
	 * progress; this lets camera and gallery results find it after the fragment's fields were
	 * lost.
	 */
	private WayPoint getCurrentPOI() {
		WayPoint cp = null;
		long id = trackerStateMgr.getCurrentWaypointId();
		if (id != -1) {
			cp = WayPoint.build(id, mActivity);
		}
		return cp;
	}

	/**
	 * Returns a new list holding the given locations followed by each POI location; the input list
	 * is not changed. mPOIs must be non-null; null POIs and POIs without a location are skipped.
	 */
	private List<Location> getMergedLocations(List<Location> locations) {
		List<Location>    mergedLocation = new ArrayList<>();
		mergedLocation.addAll(locations);

		for (WayPoint p : mPOIs) {
			if (p != null && p.getLocation() != null) {
				mergedLocation.add(p.getLocation().toLocation());
			}
		}

		return mergedLocation;
	}

	/**
	 * Window point at the horizontal center of the crosshair image and two image heights above its
	 * top edge. Example: a 48x48 image at (500, 800) gives (524, 704).
	 */
	private Point getNewPoiPosition() {
		ImageView imageView = (ImageView) mFragmentLayout.findViewById(R.id.poiImgView);
		int[] locationInWindow = new int[2];
		imageView.getLocationInWindow(locationInWindow);
		int[] locationOnScreen = new int[2];
		imageView.getLocationOnScreen(locationOnScreen);

		int height = imageView.getHeight();
		int width = imageView.getWidth();
		return new Point(locationInWindow[0] + width / 2, locationInWindow[1] - (height * 2));
	}

	/**
	 * Overwrites every data field with what the host activity returns, including nulls. A host
	 * that does not implement ITrackDetailsCallbacks causes a ClassCastException with a message
	 * naming the activity.
	 */
	private void getTrackDataViaCallback() {
		try {
			ITrackDetailsCallbacks listener = (ITrackDetailsCallbacks)mActivity;
			if(listener != null) {
				mTrack = listener.getTrack();
				mPOI = listener.getPOI();
				mTrackSegments = listener.getTrackSegments();
				mTrackLocations = listener.getTrackLocations();
				mOptimizedTrackSegments = listener.getOptimizedTrackSegments();
				mOptimizedTrackLocations = listener.getOptimizedTrackLocations();
				mPOIs = listener.getPOIs();
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(mActivity.toString()
					+ " must implement ExampleFragmentCallbackInterface ");
		}
	}

	/**
	 * Enters placement mode: it starts the POI action mode on the toolbar, hides the toolbar and
	 * the FAB, and shows the crosshair. It does nothing while the action mode is already active or
	 * before init.
	 */
	private void handleSetPOI() {
		if (mPOIUpdateCallback != null && !mPOIUpdateCallback.isActionModeActive()) {
			if (mToolbar != null) {
				mToolbar.startActionMode(mPOIUpdateCallback);
				mToolbar.setVisibility(View.GONE);
			}

			if(mFABSetPOI != null) {
				mFABSetPOI.setVisibility(View.GONE);
			}

			ImageView mPOIImage = (ImageView) mFragmentLayout.findViewById(R.id.poiImgView);
			mPOIImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs mActivity and mFragmentLayout, so it is called from onActivityCreated, after
	 * onCreateView. It looks up the activity's bars and FAB, asks for the map asynchronously
	 * (onMapReady finishes setup), creates the wrapper, and keeps mNewPOIPosition current with a
	 * global layout listener.
	 */
	private void init(FrameLayout fragmentLayout) {
		// retrieve text and button views
		mAppBar = mActivity.findViewById(R.id.appBarLayout);
		mToolbar = mActivity.findViewById(R.id.extended_toolbar);
		mTabBarLayout = mActivity.findViewById(R.id.tabLayout);

		mFABSetPOI = (FloatingActionButton)mActivity.findViewById(R.id.fabFragment);

		mMapFrag = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.google_trackmap);
		mMapFrag.getMapAsync(this);

		if (mMapFrag != null) {
			mMapWrapper = new MapWrapper(mActivity, mMapFrag);
		}

		FrameLayout layout = (FrameLayout)fragmentLayout.findViewById(R.id.home_layout);
		final ViewTreeObserver observer = layout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mNewPOIPosition = getNewPoiPosition();
				}
			}
		);

		// The action mode reports back to this fragment through IPOIUpdate (setPOI and
		// cancelPOIUpdate).
		mPOIUpdateCallback = new POIUpdateActionMode(mActivity, this);
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it shows the rationale
	 * dialog or requests the permission directly and returns false; the outcome arrives later in
	 * onRequestPermissionsResult.
	 */
	private boolean mayUsePermission(String permission, int requestCode, int requestText) {
		if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		if (shouldShowRequestPermissionRationale(permission)) {
			// Show an expanation to the user *asynchronously* -- don't block
			// this thread waiting for the user's response! After the user
			// sees the explanation, try again to request the permission.

			showPermissionRationalDialog(permission, requestCode, requestText);
		} else {
			// No explanation needed, we can request the permission.
			requestPermissions(new String[]{permission}, requestCode);
		}

		return false;
	}

	/**
	 * Restores the normal bottom margin; the flag keeps repeated map clicks from relaying out the
	 * FAB.
	 */
	private void moveFABDown() {
		if (mFABMovedUp) {
			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mFABSetPOI.getLayoutParams();
			lp.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.fab_margin);
			mFABSetPOI.setLayoutParams(lp);
			mFABMovedUp = false;
		}

	}

	private void moveFABUp() {
		if (!mFABMovedUp) {
			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mFABSetPOI.getLayoutParams();
			// The cast applies before the multiplication: a fab_margin of 16.5 px becomes 16, then
			// 64.
			lp.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.fab_margin)*4;
			mFABSetPOI.setLayoutParams(lp);
			mFABMovedUp = true;
		}
	}

	/**
	 * Falls back to getActivity when mActivity is not set yet. The loader is chosen by precedence:
	 * track id, then single POI id, then POI id list; with none set, nothing loads.
	 */
	private void reloadData() {
		FragmentActivity activity = mActivity;
		if(activity == null) {
			activity = getActivity();
		}

		if (activity != null) {
			clearTrackData();
			if (mTrackId != 0) {
				mTrackPointLoader = LoadTrackdataTask.loadTrack(activity, mTrackId,
						this, true, null, false, true
				);
			} else if (mPoiId != -1) {
				mTrackPointLoader = LoadTrackdataTask.loadPOI(activity, mPoiId, this);
			} else if (mPoiIds != null) {
				mTrackPointLoader = LoadTrackdataTask.loadPOIs(activity, mPoiIds, this);
			}
		}
	}

	/**
	 * With a track, the waypoint is added to it and the returned instance becomes current;
	 * otherwise the given one is used. The id is persisted and the marker shown. Null is ignored.
	 */
	private void setCurrentPOI(WayPoint value) {
		if (value != null) {
			if (mTrack != null) {
				mCurrentPOI = mTrack.addWaypoint(value);
			} else {
				mCurrentPOI = value;
			}

			trackerStateMgr.saveCurrentWaypointId(value.getId());
			if (mMapWrapper != null) {
				mMapWrapper.showPOI(value, false, true); 
			}
		}
	}

	/**
	 * Creates the image file, then starts the camera with request code 101;
	 * mWaitingForOperationFinished records whether the intent was started.
	 */
	private void setPOIImageViaCamera() {
		mImageFilePath = POICreateDialog.createImageFile(mActivity, mTrack);
		boolean started = false;
		if (mImageFilePath != null) {
			// 101: camera result code handled in onActivityResult
			started = POICreateDialog.takePicture(this, mTrack, mImageFilePath, 101);
		} else {
			Log.w(LOGTAG, "Camera not opened. Image path isn't accessible");
		}

		mWaitingForOperationFinished = started;
	}

	/**
	 * Clears the map, centers on mPOI at zoom level 16 and shows its marker, then snapshots for
	 * the share callback if one was given.
	 */
	private void showPOIOnMap(boolean showStartStopMarker, ISharedDataCallback sdc) {
		if (mMapWrapper != null) {
			mMapWrapper.clearMap();
			if (mPOI != null) {
				mMapWrapper.setZoomLevel(16.0f);
				mMapWrapper.gotoLocation(mPOI.getLocation().toLocation(), false, true, false, false);
				mMapWrapper.showPOI(mPOI, showStartStopMarker, true);

				if (sdc != null) {
					TrackerSharer.takeMapSnapshot(getActivity(), mMapWrapper, sdc, true);
				}
				mTrackMapLoaded = true;
			}
		}
	}

	/**
	 * The rationale dialog has only a positive button, and it repeats the request; dismissing the
	 * dialog any other way makes no request.
	 */
	private void showPermissionRationalDialog(final String permission, final int requestCode, int requestText) {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.permission_needed_title)
				.setMessage(requestText)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[] {permission}, requestCode);
					}
				})
				.show();
	}

	private void updatePOIToolbar(Menu menu) {
		if(mPOI != null) {
			MenuItem menuShareItem = menu.findItem(R.id.menu_share);
			menuShareItem.setVisible(true);
			menuShareItem.setEnabled(true);
		}
	}

	/**
	 * Track mode shows share, quality, info and export; without a loaded track, the last three are
	 * hidden and disabled.
	 */
	private void updateTrackToolbar(Menu menu) {
		if(mTrack != null) {
			MenuItem menuShareItem = menu.findItem(R.id.menu_share);
			menuShareItem.setVisible(true);
			menuShareItem.setEnabled(true);

			MenuItem menuQualityItem = menu.findItem(R.id.menu_track_quality);
			menuQualityItem.setVisible(true);
			menuQualityItem.setEnabled(true);
			// The title names the other mode: while the optimized path is shown, the item offers
			// the raw one.
			menuQualityItem.setTitle(getString(!mShowOptimizedTrack?R.string.menu_show_optimized_track:R.string.menu_show_raw_track));

			MenuItem menuTrackInfoItem = menu.findItem(R.id.menu_track_info);
			menuTrackInfoItem.setVisible(true);
			menuTrackInfoItem.setEnabled(true);
			menuTrackInfoItem.setTitle(getString(mShowTrackInfo?R.string.trackmap_menu_hide_info:R.string.trackmap_menu_show_info));

			MenuItem menuExportItem = menu.findItem(R.id.menu_export);
			menuExportItem.setVisible(true);
			menuExportItem.setEnabled(true);
		} else {
			MenuItem menuQualityItem = menu.findItem(R.id.menu_track_quality);
			menuQualityItem.setVisible(false);
			menuQualityItem.setEnabled(false);

			MenuItem menuTrackInfoItem = menu.findItem(R.id.menu_track_info);
			menuTrackInfoItem.setVisible(false);
			menuTrackInfoItem.setEnabled(false);

			MenuItem menuExportItem = menu.findItem(R.id.menu_export);
			menuExportItem.setVisible(false);
			menuExportItem.setEnabled(false);
		}
	}

	/**
	 * Leaves placement mode without creating a waypoint: ends the action mode, hides the crosshair
	 * and shows the toolbar and FAB again.
	 */
	@Override
	public void cancelPOIUpdate() {
		mPOIUpdateCallback.finishActionMode();
		if(mFABSetPOI != null) {
			mFABSetPOI.setVisibility(View.VISIBLE);
		}
		ImageView mPOIImage = (ImageView) mFragmentLayout.findViewById(R.id.poiImgView);
		mPOIImage.setVisibility(View.INVISIBLE);
		if (mToolbar != null) {
			mToolbar.setVisibility(View.VISIBLE);
		}
		if (mFABSetPOI != null) {
			mFABSetPOI.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the waypoint at the crosshair location, makes it current, tells the host, then
	 * branches on cameraAction. 100 finishes it at once. 101 goes through the camera permission
	 * check. 102 starts an intent whose result onActivityResult handles as a picked gallery image.
	 * Other values leave it current and unfinished. With a null waypoint, only mCurrentPOI is
	 * cleared.
	 */
	@Override
	public void createWaypoint(WayPoint waypoint, int cameraAction) {
		mCurrentPOI = waypoint;

		Location location = creteLocation(mMapWrapper.getLocationFromPoint(mNewPOIPosition));
		POILocation poiLocation = new POILocation(mActivity, location);

		if (waypoint != null) {
			waypoint.setLocation(poiLocation);
			waypoint.update();

			setCurrentPOI(waypoint);

			if (mActivity != null) {
				ITrackDetailsCallbacks listener = (ITrackDetailsCallbacks)mActivity;
				listener.newPOIAdded(waypoint);
			}

			switch (cameraAction) {
				case 102: {
					mImageFilePath = POICreateDialog.createImageFile(mActivity, mTrack);
					boolean started = false;
					if (mImageFilePath != null) {
						started = POICreateDialog.takePicture(this, mTrack, mImageFilePath, 102);
					} else {
						Log.w(LOGTAG, "Gallery not opened. Image path isn't accessible");
					}

					mWaitingForOperationFinished = started;
				}
				break;
				case 101: {
					executeOperationWithPermissionCheck(
							Manifest.permission.CAMERA, REQUEST_CAMERA,
							OPERATION_CODE_CAPTURE_IMAGE, R.string.permission_camera,
							this);
				}
				break;
				case 100:
					finishCurrentWayPoint();
					break;
			}
		}
	}

	/**
	 * Stores the pending request before checking, because a denied check returns at once and the
	 * result later comes back through onRequestPermissionsResult. When the permission is already
	 * granted, the pending state is cleared and the callback runs synchronously with true.
	 */
	@Override
	public void executeOperationWithPermissionCheck(String permission, int requestCode, int operationCode, int rationaleDescription, IPermissionCheckCallback callback) {
		mPermissionCheckRequestCode = requestCode;
		mPermissionCheckOperationCode = operationCode;
		mPermissionCheckCallback = callback;

		if(!mayUsePermission(permission, requestCode, rationaleDescription)) {
			return;
		}

		mPermissionCheckRequestCode = -1;
		mPermissionCheckOperationCode = -1;
		mPermissionCheckCallback = null;
		callback.permissionCheckCallback(requestCode, operationCode, true);
	}

	@Override
	public int getFABIcon() {
		return R.drawable.ic_pin_drop_white_24dp;
	}

	/**
	 * Places the FAB at the bottom right with no attached behavior. The top margin is the app bar
	 * height plus fab_margin: for example 168 + 16 = 184 px.
	 */
	@Override
	public CoordinatorLayout.LayoutParams getFABLayoutParameters(CoordinatorLayout.LayoutParams lp) {
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		// remove the attached behaviour
		lp.setBehavior(null);

		if(mActivity != null) {
			lp.topMargin = mAppBarHeight + (int) mActivity.getResources().getDimension(R.dimen.fab_margin);
			lp.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.fab_margin);

		} else {
			Log.e(LOGTAG, "mActivity is null. Can't set margins in getFABLayoutParameters");
		}
		return lp;
	}

	/**
	 * Measured sizes are 0 before the map view has been laid out.
	 */
	public int getMapHeight() {
		return mMapFrag.getView().getMeasuredHeight();
	}

	public int getMapWidth() {
		return mMapFrag.getView().getMeasuredWidth();
	}

	public MapWrapper getMapWrapper() {
		return mMapWrapper;
	}

	/**
	 * If nothing has been drawn yet, it pulls data from the host and draws it with the callback,
	 * so the snapshot follows the drawing. When there is no data, it only starts a load; the
	 * callback is then not used and no snapshot is taken by this call. If the map is already
	 * drawn, it snapshots at once.
	 */
	@Override
	public void getShareData(Activity activity,ISharedDataCallback sdc) {
		if(!mTrackMapLoaded) {
			getTrackDataViaCallback();
			if (mTrack == null && mPOI == null) {
				// if we don't have any data, load it first.
				reloadData();
			} else {
				if (mTrack != null) {
					displayLoadedTrack(sdc);
				} else if (mPOI != null) {
					showPOIOnMap(true, sdc);
				}
			}
		} else {
			TrackerSharer.takeMapSnapshot(getActivity(), mMapWrapper, sdc, true);
		}
	}

	@Override
	public void handleFABClick(View v) {
		// The storage permission is needed only when app-specific storage is not in use.
		if(!TrackMyTrip.useAppSpecificStorage()) {
			executeOperationWithPermissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					REQUEST_WRITE_EXTERNAL_STORAGE, OPERATION_CODE_SET_MARKER,
					R.string.permission_write_external_sd, this);
		} else {
			handleSetPOI();
		}
	}

	/**
	 * Draws held data or starts loading it, caches the app bar height for the FAB margin, and sets
	 * the toolbar title from the track or POI.
	 */
	public void initialDisplayOnMap() {
		// load track or POI on map
		if (mTrack == null && mPOI == null) {
			// if we don't have any data, load it first.
			reloadData();
		} else {
			if (mTrack != null) {
				displayLoadedTrack(null);
			} else if (mPOI != null) {
				showPOIOnMap(true, null);
			}
		}
		if(mAppBar != null) {
			mAppBarHeight = mAppBar.getHeight();
		}
		if(mToolbar != null) {
			if(mTrack != null) {
				mToolbar.setTitle(mTrack.getTitle());
			} else if(mPOI != null) {
				mToolbar.setTitle(mPOI.getTitle());
			} else {
				return;
			}
		}
	}

	@Override
	public boolean isFABVisible() {
		// The FAB (set marker) is offered only when a track is loaded.
		return mTrack != null;
	}

	@Override
	public void loadingFailed() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		TrackMyTrip.checkScreen(mActivity);

		// The retained instance keeps fields such as the loaded data and pending state across
		// configuration changes.
		setRetainInstance(true);
		trackerStateMgr = new TrackerStateManager(mActivity);

		init(mFragmentLayout);
	}

	/**
	 * The current waypoint is rebuilt from the persisted id, because fields may have been lost
	 * while the other activity ran. For 101 (camera), success finishes it; failure shows a toast
	 * and deletes it. For 102, the picked image overwrites the file at mImageFilePath before
	 * finishing; a cancel or any exception deletes the waypoint. Other codes return before
	 * requestFinished.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WayPoint currentPOI = getCurrentPOI();
		mCurrentPOI = currentPOI;

		switch (requestCode) {
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					finishCurrentWayPoint();
				} else {
					Toast.makeText(mActivity,
							getString(R.string.error_waypoint_camera_error),
							Toast.LENGTH_SHORT).show();
					mImageFilePath = null;

					if (mCurrentPOI != null) {
						mCurrentPOI.delete(true);
						mCurrentPOI = null;
					}
				}
				break;
			case 102:
				if (resultCode == Activity.RESULT_OK) {
					try {
						if (currentPOI != null
								&& currentPOI.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
							// Only an existing target file is overwritten; the image is re-encoded
							// as JPEG at quality 100.
							File file = new File(mImageFilePath);
							if (file.exists()) {
								Uri imageUri = data.getData();
								Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), imageUri);

								FileOutputStream out = new FileOutputStream(file);
								imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();
							}
						}

						finishCurrentWayPoint();
					} catch (Exception e) {
						Log.e(LOGTAG,
								"Error occured when trying to set gallery image for a waypoint.");
						mImageFilePath = null;
						if (mCurrentPOI != null) {
							mCurrentPOI.delete(true);
						}
						mCurrentPOI = null;
					}
				} else {
					mImageFilePath = null;
					if (currentPOI != null) {
						currentPOI.delete(true);
						mCurrentPOI = null;
					}
				}
				break;
			default:
				return;
		}
		requestFinished();
	}

	/**
	 * Restores the image path, reads the mode arguments with their "not set" defaults, and starts
	 * with no data, so onResume fetches it from the host or loads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mImageFilePath = savedInstanceState.getString("file-uri");
		}

		Bundle arguments = getArguments();
		if (arguments != null) {
			mTrackId = arguments.getLong(TRACK_ID_KEY, 0);
			mPoiId = arguments.getLong(POI_ID_KEY, -1);
			mPoiIds = arguments.getLongArray(POI_ID_LIST_KEY);
		}

		mTrack = null;
		mPOI = null;
		mPOIs = null;

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The POI list mode inflates no menu of its own.
		if(mTrackId != 0) {
			inflater.inflate(R.menu.trackmap, menu);
		} else if(mPoiId != -1) {
			inflater.inflate(R.menu.poimap, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
	    mFragmentLayout = (FrameLayout)inflater.inflate(
				R.layout.fragment_map, container, false);
				
		return mFragmentLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults data) {
		// A resolvable error keeps mCurrentAction as it is; success and every other status reset
		// it and show a toast.
		switch (data.status) {
			case DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_SUCCESS:
				mCurrentAction = DriveCommunicationAsyncTask.NO_ACTION;
				Toast.makeText(mActivity, getString(R.string.google_drive_success), Toast.LENGTH_SHORT).show();
				break;
			case DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_RESOLVABLE_ERROR:
				break;
			default:
				mCurrentAction = DriveCommunicationAsyncTask.NO_ACTION;
				Toast.makeText(mActivity, getString(R.string.google_drive_unknown_error), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Finishes map setup through the wrapper and installs listeners. A marker click raises the FAB
	 * so it does not cover the info window; returning false keeps the map's default marker
	 * behavior. If setup throws MapException, no listeners are set and nothing is drawn here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		if(mMapWrapper != null) {
			try {
				mMapWrapper.setUpMap(this.getContext(), mFragmentLayout, mGoogleMap);
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						moveFABUp();
						return false;
					}
				});
				mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						moveFABDown();
					}
				});
				// data loaded before the map was ready is drawn now
				if (mTrack != null || mPOI != null) {
					initialDisplayOnMap();
				}
			} catch (MapException e) {
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_layers:
				if (mMapWrapper != null) {
					mMapWrapper.changeMapType();
				}
				break;
			// The export always includes the track. In optimized mode it also includes the
			// optimized segments and the optimized locations tagged with the track id.
			case R.id.menu_export:
				{
					mCurrentAction = DriveCommunicationAsyncTask.UPLOAD_ACTION;
					Exporter.ExportData data = new Exporter.ExportData();
					data.tracks = new ArrayList<>();
					data.tracks.add(mTrack);
					if (mShowOptimizedTrack) {
						data.isOptimized = true;
						data.optSegments = mOptimizedTrackSegments;
						data.optLocations = buildTrackerLocations(mTrack.getId(), mOptimizedTrackLocations);
					} else {
						data.isOptimized = false;
					}

					Exporter.showExportTrackDialog(mActivity, null, data, this, this);
				}
				break;
			case R.id.menu_share: {
				ITrackDetailsCallbacks listener = (ITrackDetailsCallbacks)mActivity;
				if(mTrack != null) {
					listener.share(ITrackDetailsCallbacks.SHARE_DATA_TYPE.TRACK, mTrack);
				} else if(mPOI != null){
					listener.share(ITrackDetailsCallbacks.SHARE_DATA_TYPE.POI, mPOI);
				}
				break;
			}
			// Switching to optimized opens the dialog, and the redraw waits for its reload;
			// switching to raw redraws at once from the held raw lists. The info overlay is turned
			// on in both cases.
			case R.id.menu_track_quality:
				mShowTrackInfo = true;
				mShowOptimizedTrack = !mShowOptimizedTrack;
				if (mShowOptimizedTrack) {
					createOptimizationDialog();
					mActivity.supportInvalidateOptionsMenu();
				} else {
					displayLoadedTrack(null);
					mActivity.supportInvalidateOptionsMenu();
				}
				break;
			case R.id.menu_track_info: {
				LinearLayout trackInfo = (LinearLayout) mFragmentLayout
						.findViewById(R.id.mapInfoText);
				if (mShowTrackInfo) {
					trackInfo.setVisibility(View.INVISIBLE);
					mShowTrackInfo = false;
					mActivity.supportInvalidateOptionsMenu();
				} else {
					trackInfo.setVisibility(View.VISIBLE);
					mShowTrackInfo = true;
					mActivity.supportInvalidateOptionsMenu();
				}
				break;
			}
			case android.R.id.home:
				mActivity.finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops any load, leaves placement mode and marks the map as not drawn, so the next share or
	 * resume redraws it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mTrackPointLoader != null) {
			mTrackPointLoader.cancel(true);
			mTrackPointLoader = null;
		}

		if (mPOIUpdateCallback != null && mPOIUpdateCallback.isActionModeActive()) {
			mPOIUpdateCallback.finishActionMode();
		}

		mTrackMapLoaded = false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(mTrackId != 0) {
			updateTrackToolbar(menu);
		} else if(mPoiId != -1){
			updatePOIToolbar(menu);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only the pending request is handled. On a grant, the pending state is cleared before the
	 * callback runs, so the callback can start a new check. A denial leaves the pending state as
	 * it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == mPermissionCheckRequestCode) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int requestCodeBackup = mPermissionCheckRequestCode;
				mPermissionCheckRequestCode = -1;
				int mPermissionCheckOperationCodeBackup = mPermissionCheckOperationCode;
				mPermissionCheckOperationCode = -1;
				IPermissionCheckCallback mPermissionCheckCallbackBackup = mPermissionCheckCallback;
				mPermissionCheckCallback = null;
				mPermissionCheckCallbackBackup.permissionCheckCallback(requestCodeBackup, mPermissionCheckOperationCodeBackup, true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume resets the flag because the FAB margins may be set again by the host.
		mFABMovedUp = false;
		getTrackDataViaCallback();

		initialDisplayOnMap();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// An empty string is written when there is no path.
		outState.putString("file-uri", mImageFilePath != null ? mImageFilePath : "");
	}

	@Override
	public void optimizedTrack(Track track) {

	}

	/**
	 * Resumes the action for each request and operation pair; a false status does nothing.
	 */
	@Override
	public void permissionCheckCallback(int requestCode, int operationCode, boolean status) {
		if(requestCode == REQUEST_CAMERA &&
				operationCode == OPERATION_CODE_CAPTURE_IMAGE) {
			if(status) {
				setPOIImageViaCamera();
			}
		} else if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE &&
				operationCode == OPERATION_CODE_SET_MARKER) {
			if(status) {
				handleSetPOI();
			}
		} else if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE &&
				operationCode == OPERATION_CODE_SHOW_ON_MAP) {
			if(status) {
				initialDisplayOnMap();
			}
		}
	}

	/**
	 * Loader callbacks post the drawing and title update to the UI thread; a null POI is stored
	 * but draws nothing.
	 */
	@Override
	public void poiLoaded(WayPoint poi) {
		mPOI = poi;
		if(mPOI != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPOIOnMap(true, null);

					if (mToolbar != null) {
						mToolbar.setTitle(mPOI.getTitle());
					}
					if (mAppBar != null) {
						mAppBarHeight = mAppBar.getHeight();
					}
					mActivity.supportInvalidateOptionsMenu();
				}
			});
		}
	}

	@Override
	public void poisLoaded(List<WayPoint> pois) {
		mPOIs = pois;
		if(mPOIs != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayLoadedPOIs();
					mActivity.supportInvalidateOptionsMenu();
				}
			});
		}
	}

	/**
	 * With a map and a track, it redraws the track's waypoints; otherwise it starts a track load
	 * when none is running. Either way, the waiting flag is cleared.
	 */
	public void requestFinished() {
		if (mMapWrapper != null && mMapWrapper != null && mTrack != null) {
			mMapWrapper.showPointsOfInterest(mTrack.getWaypoints(), false);
		} else if (mTrackId != -1 && mTrackPointLoader == null) {
			mTrackPointLoader = LoadTrackdataTask.loadTrack(mActivity, mTrackId, this, true, null, false, true);
		}
		mWaitingForOperationFinished = false;
	}

	@Override
	public void selected() {

	}

	/**
	 * Opens the create dialog only when the crosshair position is known, then leaves placement
	 * mode either way.
	 */
	@Override
	public void setPOI() {
		if (mNewPOIPosition != null) {
			POICreateDialog.createWaypointDialog(mActivity, this);
		}

		mPOIUpdateCallback.finishActionMode();
		if (mToolbar != null) {
			mToolbar.setVisibility(View.VISIBLE);
		}
		if (mFABSetPOI != null) {
			mFABSetPOI.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the loader's lists before the loader is cancelled and dropped below. If the loader
	 * was already cleared, for example in onPause, only mTrack changes. Drawing, title and menu
	 * refresh are posted to the UI thread.
	 */
	@Override
	public void trackLoaded(Track track) {
		mTrack = track;
		if(mTrackPointLoader != null) {
			mTrackSegments = mTrackPointLoader.getTrackSegments();
			mTrackLocations = mTrackPointLoader.getMapLocations();
			mOptimizedTrackSegments = mTrackPointLoader.getOptimizedTrackSegments();
			mOptimizedTrackLocations = mTrackPointLoader.getOptimizedTrackPath();
			mPOIs = mTrackPointLoader.getPOIs();
		}

		if(mTrack != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayLoadedTrack(null);

					if (mToolbar != null) {
						mToolbar.setTitle(mTrack.getTitle());
					}
					if (mAppBar != null) {
						mAppBarHeight = mAppBar.getHeight();
					}
					mActivity.invalidateOptionsMenu();
				}
			});
		}
		if (mTrackPointLoader != null) {
			mTrackPointLoader.cancel(true);
			mTrackPointLoader = null;
		}
	}
}
