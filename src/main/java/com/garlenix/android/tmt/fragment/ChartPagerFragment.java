/*
 * Charts a track's elevation and speed against either cumulative distance or elapsed time. Track
 * data comes either from the hosting activity through ITrackDetailsCallbacks or from a
 * LoadTrackdataTask that reports back through trackLoaded. pushCurrentTrackData rebuilds the whole
 * chart: it walks the segments, turns each location into a four-value data point through a
 * TripStatisticsUpdater, and hands the batch to the ChartView. Menu items change the series type
 * or the distance/time mode, and each change re-pushes all data. getShareData renders the chart
 * into an off-screen bitmap, writes it as a JPEG and reports the file path through
 * ISharedDataCallback.
 */
package com.garlenix.android.tmt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.chart.ChartView;
import com.garlenix.android.tmt.chart.TripStatistics;
import com.garlenix.android.tmt.chart.TripStatisticsUpdater;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.share.ShareData;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;
import com.garlenix.android.tmt.utils.PhotoHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChartPagerFragment extends Fragment implements ITrackLoaderCallbacks, DetailsActivity.IDetailsFragments {
	private final static String LOGTAG = "ChartPagerFragment";

	private Toolbar mToolbar;
	private LinearLayout mToolbarExtendedInfo;
	private ZoomControls zoomControls;

	private FragmentActivity mActivity;
	protected Track mTrack;

	/**
	 * Holds CHART_MODE_OVER_DISTANCE or CHART_MODE_OVER_TIME; toggled from the menu and realigned
	 * with chartByDistance in showChart.
	 */
	protected int mCurrentChartMode;

	/**
	 * One of the ChartView SERIES_* constants; onPrepareOptionsMenu hides the menu item matching
	 * this value.
	 */
	protected int mCurrentChartType;

	private static final int CHART_MODE_OVER_DISTANCE = 0;

	private static final int CHART_MODE_OVER_TIME = 1;

	/**
	 * Argument key for the track id; a missing value reads as 0, which disables reloadData and the
	 * chart menu.
	 */
	public final static String TRACK_ID_KEY = "ChartFragment$TrackId";

	private TrackerStateManager trackerStateMgr;

	private TripStatisticsUpdater tripStatisticsUpdater;
	private ChartView chartView;
	private LinearLayout mFragmentLayout;
	private LinearLayout mChartFragmentLayout;

	private long mTrackId;
	private List<WayPoint> mPOIs;
	private List<Location> mTrackLocations;
	private List<Segment> mTrackSegments;

	private LoadTrackdataTask mTrackLoader;

	private AppBarLayout mAppBar;

	private int mAppBarHeight = 0;

	/**
	 * Renders a share image at the requested size, where a width or height of 0 falls back to the
	 * screen's pixel size. If no chart exists yet, defaults are set up and a fresh ChartView is
	 * drawn; otherwise a temporary ChartView is swapped in so the on-screen one keeps its size,
	 * and the field is restored afterwards.
	 */
	public void getShareData(Activity activity, int width, int height, Track track, ISharedDataCallback shareCallback, boolean showBranding) {
		mTrack = track;
		mTrackSegments = mTrack.getSegments();
		mTrackLocations = mTrack.getTrackLocations();
		mPOIs = mTrack.getWaypoints();

		Resources resources = activity.getResources();

		int defWidth = resources.getDisplayMetrics().widthPixels;
		int defHeight = resources.getDisplayMetrics().heightPixels;

		if (width == 0) {
			width = defWidth;
		}

		if (height == 0) {
			height = defHeight;
		}

		if (chartView == null) {
			trackerStateMgr = new TrackerStateManager(activity);
			mCurrentChartMode = CHART_MODE_OVER_DISTANCE;
			mCurrentChartType = ChartView.SERIES_COMBINED;
			chartView = new ChartView(activity);
			activity.runOnUiThread(createSnapshotRunnable(activity, width, height,
					shareCallback, showBranding));
		} else {
			if (chartView != null) {
				ChartView previousChartView = chartView;
				chartView = new ChartView(activity);
				// Passing true fills the data even when the fragment is not resumed, as when
				// sharing from another page.
				pushCurrentTrackData(mCurrentChartType, true);
				activity.runOnUiThread(updateChart);
				activity.runOnUiThread(createSnapshotRunnable(activity, width, height,
						shareCallback, showBranding));
				chartView = previousChartView;
			}
		}
	}

	/**
	 * Same flow as the sized variant, but it first pulls the track from the activity, always uses
	 * the full screen size and always adds branding.
	 */
	@Override public void getShareData(Activity activity, ISharedDataCallback shareCallback) {
		getTrackDataViaCallback();

		Resources resources = activity.getResources();

		int width = resources.getDisplayMetrics().widthPixels;
		int height = resources.getDisplayMetrics().heightPixels;

		if (chartView == null) {
			trackerStateMgr = new TrackerStateManager(activity);
			mCurrentChartMode = CHART_MODE_OVER_DISTANCE;
			mCurrentChartType = ChartView.SERIES_COMBINED;
			chartView = new ChartView(activity);
			activity.runOnUiThread(createSnapshotRunnable(activity, width, height,
					shareCallback, true));
		} else {
			if (chartView != null) {
				ChartView previousChartView = chartView;
				chartView = new ChartView(activity);
				pushCurrentTrackData(mCurrentChartType, true);
				activity.runOnUiThread(updateChart);
				activity.runOnUiThread(createSnapshotRunnable(activity, width, height,
						shareCallback, true));
				chartView = previousChartView;
			}
		}
	}

	/**
	 * Sets the chart layout height to the remaining content height; it does nothing while
	 * mAppBarHeight is 0.
	 */
	private void adaptChartContainerHeight() {
		if (mAppBarHeight > 0) {
			ViewGroup.LayoutParams lp = mChartFragmentLayout.getLayoutParams();
			lp.height = calcContentContainerHeight(mAppBarHeight);
			mChartFragmentLayout.setLayoutParams(lp);
		}
	}

	/**
	 * Screen height minus app bar and zoom controls; for example 1920 − 168 − 96 = 1656 px.
	 * mZoomControlHeight stays 0 until the zoom controls' first layout pass.
	 */
	private int calcContentContainerHeight(int appBarHeight) {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y - appBarHeight - mZoomControlHeight;
	}

	private int mZoomControlHeight = 0;
	/**
	 * Data points built during pushCurrentTrackData collect here until they are flushed into
	 * chartView and cleared.
	 */
	private final ArrayList<double[]> pendingPoints = new ArrayList<>();

	/**
	 * Switches series before the pending points are added, so they are plotted in the new series.
	 * onNewTrackPointsDone then finds the list already empty.
	 */
	private void changeSeriesType(final int seriesType) {
		chartView.changeSeriesType(seriesType);
		chartView.addDataPoints(pendingPoints);
		pendingPoints.clear();
		updateChart();
	}

	/**
	 * Empties each list and drops the reference, so pushCurrentTrackData returns early until new
	 * data is assigned.
	 */
	private void clearTrackData() {
		if (mTrackSegments != null) {
			mTrackSegments.clear();
			mTrackSegments = null;
		}

		if (mTrackLocations != null) {
			mTrackLocations.clear();
			mTrackLocations = null;
		}

		if (mPOIs != null) {
			mPOIs.clear();
			mPOIs = null;
		}
	}

	/**
	 * A new updater restarts cumulative distance and time at zero for a full rebuild. While
	 * startTime is still -1 it is null, and fillDataPoint then yields placeholder values.
	 */
	private void clearTrackPoints() {
		tripStatisticsUpdater = startTime != -1 ?
				new TripStatisticsUpdater(startTime) : null;
		pendingPoints.clear();
		chartView.reset();

		if (isResumed()) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					chartView.resetScroll();
				}
			});
		}
	}

	/**
	 * Draws into an ARGB_8888 bitmap, 4 bytes per pixel, so 1080×1920 takes about 8.3 MB. Data is
	 * re-pushed after the dimensions are set so the points match the snapshot size.
	 */
	private Runnable createSnapshotRunnable(final Context context, final int width, final int height,
											  final ISharedDataCallback shareCallback,
											  final boolean showBranding) {
		return new Runnable() {
			@Override public void run() {
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				chartView.updateEffectiveDimensionsIfChanged(width, height);
				chartView.reset();
				pushCurrentTrackData(mCurrentChartType, true);
				chartView.invalidate();
				chartView.drawBitmap(canvas);

				storeSnapshot(context, shareCallback, bitmap, showBranding);
			}
		};
	}

	public static ChartPagerFragment createTrackChartInstance(final long trackId) {
		ChartPagerFragment fragment = new ChartPagerFragment();
		Bundle args = new Bundle();
		args.putLong(ChartPagerFragment.TRACK_ID_KEY, trackId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * -1 means no start time is known yet; onTrackUpdated sets it.
	 */
	private long startTime = -1;
	/**
	 * 0 is metric; 1 and 2 convert kilometres to miles, 3 converts to nautical miles, and any
	 * non-zero value converts elevation to feet.
	 */
	private int units = 0;
	private boolean reportSpeed = true;
	/**
	 * Passed to TripStatisticsUpdater.addLocation for every location.
	 */
	private long recordingDistanceInterval = 10;
	private boolean chartByDistance = true;
	private boolean[] chartShow = new boolean[] { true, true, true, true, true, true };
	/**
	 * Stored at index 1 of each data point to flag the last location of a segment.
	 */
	public static final double SEGMENT_END_FALSE = 0.0;
	public static final double SEGMENT_END_TRUE = 1.0;

	/**
	 * The number of non-data values at the start of a data point array. These
	 * include the distance value and the segment end value.
	 */
	public static final int DATA_POINT_HEADER_SIZE = 2;

	/**
	 * Refreshes the zoom button states and redraws; it is skipped unless the fragment is resumed.
	 * The updateChart() method posts this field.
	 */
	private final Runnable updateChart = new Runnable() {
		@Override public void run() {
			if (!isResumed()) {
				return;
			}

			if (zoomControls != null) {
				zoomControls.setIsZoomInEnabled(chartView.canZoomIn());
				zoomControls.setIsZoomOutEnabled(chartView.canZoomOut());
			}

			if (chartView != null) {
				chartView.invalidate();
			}
		}
	};

	/**
	 * Data point layout is [x, segment end flag, elevation, speed]. Every location is fed to the
	 * updater even when dataPoint is null, so skipped points still count toward totals. Without an
	 * updater, x is -Long.MAX_VALUE and both values are NaN.
	 */
	private void fillDataPoint(final Location loc, double[] dataPoint,
											   boolean isSegmentEnd) {
		double distance = -Long.MAX_VALUE;
		double elevation = Double.NaN;
		double speed = Double.NaN;

		if (tripStatisticsUpdater != null) {
			tripStatisticsUpdater.addLocation(loc, recordingDistanceInterval, false, 0.0);
			TripStatistics statistics = tripStatisticsUpdater.getTripStatistics();

			if (chartByDistance) {
				// Total metres to kilometres; e.g. 12 500 m gives 12.5 km, and with units 1 that
				// becomes about 7.77 mi.
				distance = statistics.getTotalDistance() * 0.001;

				switch (units) {
					case 1:
					case 2:
						distance *= 0.621371192;
						break;
					case 3:
						distance *= 0.539956803;
						break;
				}
			} else {
				// In time mode the updater's total time is used unscaled as x.
				distance = statistics.getTotalTime();
			}

			elevation = tripStatisticsUpdater.getSmoothedElevation();

			if (units != 0) {
				elevation *= 3.28083989376;
			}

			// 3.6 turns metres per second into km/h; e.g. 5 m/s is 18 km/h, or about 11.18 mph for
			// units 1.
			speed = tripStatisticsUpdater.getSmoothedSpeed() * 3.6;

			switch (units) {
				case 1:
				case 2:
					speed *= 0.621371192;
					break;
				case 3:
					speed *= 0.539956803456;
					break;
			}
		}

		if (dataPoint != null) {
			dataPoint[0] = distance;
			dataPoint[1] = isSegmentEnd ? SEGMENT_END_TRUE : SEGMENT_END_FALSE;
			dataPoint[2] = elevation;
			dataPoint[3] = speed;
		}
	}

	/**
	 * If the activity does not implement ITrackDetailsCallbacks, the ClassCastException is
	 * rethrown with a message. A null mActivity casts to null, so nothing is assigned.
	 */
	private void getTrackDataViaCallback() {
		try {
			ITrackDetailsCallbacks activityCallback = (ITrackDetailsCallbacks) mActivity;

			if (activityCallback != null) {
				mTrack = activityCallback.getTrack();
				mTrackSegments = activityCallback.getTrackSegments();
				mTrackLocations = activityCallback.getTrackLocations();
				mPOIs = activityCallback.getPOIs();
			}
		} catch (ClassCastException ex) {
			throw new ClassCastException(getActivity().toString() + " must implement ExampleFragmentCallbackInterface ");
		}
	}

	/**
	 * Must run after onCreateView because it searches mFragmentLayout. The global layout listener
	 * measures the zoom controls once, removes itself, then attaches the chart view at its
	 * computed size.
	 */
	private void init(LinearLayout view) {
		mActivity = getActivity();

		mAppBar = (AppBarLayout) mActivity.findViewById(R.id.appBarLayout);
		mChartFragmentLayout = (LinearLayout) view.findViewById(R.id.chart_fragment_layout);

		mToolbar = (Toolbar) mActivity.findViewById(R.id.extended_toolbar);
		mToolbarExtendedInfo = (LinearLayout) mActivity.findViewById(R.id.toolbarExtendedInfo);

		zoomControls = (ZoomControls) view.findViewById(R.id.chart_zoom_controls);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				zoomOut();
			}
		});

		zoomControls.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation") @Override public void onGlobalLayout() {
				mZoomControlHeight = zoomControls
						.getHeight();
				zoomControls.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				updateChartViewSize();
			}
		});
	}

	/**
	 * Moves any still-pending points into the chart and schedules a redraw.
	 */
	private void onNewTrackPointsDone() {
		chartView.addDataPoints(pendingPoints);
		pendingPoints.clear();
		updateChart();
	}

	/**
	 * Four values: DATA_POINT_HEADER_SIZE header entries plus elevation and speed.
	 */
	private void onSampledInTrackPoint(Location loc, boolean isSegmentEnd) {
		double[] dataPoint = new double[4];
		fillDataPoint(loc, dataPoint, isSegmentEnd);
		pendingPoints.add(dataPoint);
	}

	/**
	 * Updates statistics only; no point is plotted.
	 */
	private void onSampledOutTrackPoint(Location loc, boolean isSegmentEnd) {
		fillDataPoint(loc, null, false);
	}

	private void onSegmentSplit(Location loc, boolean isSegmentEnd) {
		fillDataPoint(loc, null, false);
	}

	/**
	 * Ignored while paused unless forced; the stored start time is used by the next
	 * clearTrackPoints.
	 */
	private void onTrackUpdated(long startTime, boolean updateEvenIfPaused) {
		if (!isResumed() && !updateEvenIfPaused) {
			return;
		}
		this.startTime = startTime;
	}

	/**
	 * Returns true only when the units actually changed and were applied to the chart.
	 */
	private boolean onUnitsChanged(int units, boolean updateEvenIfPaused) {
		if (!isResumed() && !updateEvenIfPaused) {
			return false;
		}
		if (this.units == units) {
			return false;
		}
		this.units = units;
		chartView.setUnits(units);

		if (isResumed()) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					chartView.requestLayout();
				}
			});
		}
		return true;
	}

	/**
	 * The loader reports back through trackLoaded; with track id 0 nothing is loaded.
	 */
	private void reloadData() {
		if (mTrackId != 0) {
			mTrackLoader = LoadTrackdataTask.loadTrack(mActivity, mTrackId, this, false, null, false, false);
		}
	}

	private void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * A tracking start of 0 or -1 is replaced by the first location's time; this expects
	 * mTrackLocations to be non-null.
	 */
	private void showChart() {
		long startTime = mTrack.getTrackingStartedAt();

		if (startTime == 0 || startTime == -1) {
			if (mTrackLocations.size() > 0) {
				mTrack.setTrackingStartedAt(mTrackLocations.get(0).getTime());
			}
		}

		if (mToolbar != null) {
			mToolbar.setTitle(mTrack.getTitle());
		}

		// Keeps the menu mode in step with chartByDistance before the rebuild.
		mCurrentChartMode = chartByDistance ? CHART_MODE_OVER_DISTANCE : CHART_MODE_OVER_TIME;

		pushCurrentTrackData(mCurrentChartType, false);
		mActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Posts the updateChart runnable only while resumed, so background calls skip the redraw.
	 */
	private void updateChart() {
		if (isResumed()) {
			runOnUiThread(updateChart);
		}
	}

	/**
	 * Chart height is the content height minus 50 dp; at density 3 that is 150 px. The chart view
	 * is detached from any current parent before it is added to the container.
	 */
	private void updateChartViewSize() {
		int appBarHeight = mAppBar.getHeight();
		final ViewGroup mChartViewContainer = (ViewGroup) mFragmentLayout.findViewById(R.id.chart_view_layout);

		// Convert the dps to pixels, based on density scale
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				calcContentContainerHeight(appBarHeight)-pixels);

		ViewParent parent = chartView.getParent();

		if (parent != null) {
				ViewGroup vp = (ViewGroup) parent;
				vp.removeView(chartView);
				vp.invalidate();
		}


		int indexOfChild = mChartViewContainer.indexOfChild(chartView);

		if (indexOfChild < 0) {
				mChartViewContainer.addView(chartView, lp);
		}
	}

	private void zoomIn() {
		chartView.zoomIn();
		zoomControls.setIsZoomInEnabled(chartView.canZoomIn());
		zoomControls.setIsZoomOutEnabled(chartView.canZoomOut());
	}

	private void zoomOut() {
		chartView.zoomOut();
		zoomControls.setIsZoomInEnabled(chartView.canZoomIn());
		zoomControls.setIsZoomOutEnabled(chartView.canZoomOut());
	}

	/**
	 * The floating action button is hidden on this page and has no icon or behaviour.
	 */
	@Override public int getFABIcon() {
		return -1;
	}

	@Override public CoordinatorLayout.LayoutParams getFABLayoutParameters(CoordinatorLayout.LayoutParams param) {
		param.gravity = Gravity.TOP | Gravity.RIGHT;
		param.setBehavior(null);
		return param;
	}

	@Override public void handleFABClick(View view) {
	}

	@Override public boolean isFABVisible() {
		return false;
	}

	@Override public void loadingFailed() {

	}

	/**
	 * Runs after onCreateView, so mFragmentLayout is already inflated when init is called. A new
	 * ChartView is created here, and retained instances keep the other fields across configuration
	 * changes.
	 */
	@Override public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		mActivity = getActivity();

		TrackMyTrip.checkScreen(getActivity());

		setRetainInstance(true);

		Bundle arguments = getArguments();

		if (arguments != null) {
			mTrackId = arguments.getLong(ChartPagerFragment.TRACK_ID_KEY, 0);
		}

		mTrack = null;
		mPOIs = null;

		trackerStateMgr = new TrackerStateManager(getActivity());
		mCurrentChartMode = CHART_MODE_OVER_DISTANCE;
		mCurrentChartType = ChartView.SERIES_COMBINED;
		chartView = new ChartView(getActivity());

		setHasOptionsMenu(true);

		init(mFragmentLayout);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The chart menu is only offered when a track id was supplied.
		if (mTrackId != 0) {
			inflater.inflate(R.menu.chart, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_chart, container, false);
		return mFragmentLayout;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each chart type choice records the type and rebuilds all data with that series.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.finish();
				break;
			case R.id.menu_share:
				((ITrackDetailsCallbacks) mActivity).share(ITrackDetailsCallbacks.SHARE_DATA_TYPE.TRACK, mTrack);
				break;
			case R.id.show_elevation_chart:
				mCurrentChartType = ChartView.SERIES_ELEVATION;
				pushCurrentTrackData(ChartView.SERIES_ELEVATION, false);
				break;
			case R.id.show_speed_chart:
				mCurrentChartType = ChartView.SERIES_SPEED;
				pushCurrentTrackData(ChartView.SERIES_SPEED, false);
				break;
			case R.id.show_combined_chart:
				mCurrentChartType = ChartView.SERIES_COMBINED;
				pushCurrentTrackData(ChartView.SERIES_COMBINED, false);
				break;
			// Toggles the mode; setChartByDistance rebuilds the data and refreshes the menu.
			case R.id.show_chart_mode:
				if (mCurrentChartMode == CHART_MODE_OVER_DISTANCE) {
					mCurrentChartMode = CHART_MODE_OVER_TIME;
					setChartByDistance(false);
				} else if (mCurrentChartMode == CHART_MODE_OVER_TIME) {
					mCurrentChartMode = CHART_MODE_OVER_DISTANCE;
					setChartByDistance(true);
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		// Sharing from the menu is always hidden on this page.
		MenuItem shareItem = menu.findItem(R.id.menu_share);

		if (shareItem != null) {
			shareItem.setVisible(false);
			shareItem.setEnabled(false);
		}

		MenuItem item = menu.findItem(R.id.show_chart_mode);

		if (item == null) {
			super.onPrepareOptionsMenu(menu);
			return;
		}

		// The title names the mode the user would switch to.
		if (mCurrentChartMode == CHART_MODE_OVER_TIME) {
			item.setTitle(R.string.chart_mode_over_distance);
		} else if (mCurrentChartMode == CHART_MODE_OVER_DISTANCE) {
			item.setTitle(R.string.chart_mode_over_time);
		}

		MenuItem itemCombined = menu.findItem(R.id.show_combined_chart);
		MenuItem itemElevation = menu.findItem(R.id.show_elevation_chart);
		MenuItem itemSpeed = menu.findItem(R.id.show_speed_chart);

		// Hides the item for the series already shown, leaving only the alternatives.
		if (mCurrentChartType == ChartView.SERIES_COMBINED) {
			itemCombined.setVisible(false);
			itemElevation.setVisible(true);
			itemSpeed.setVisible(true);
		} else if (mCurrentChartType == ChartView.SERIES_ELEVATION) {
			itemCombined.setVisible(true);
			itemElevation.setVisible(false);
			itemSpeed.setVisible(true);
		} else if (mCurrentChartType == ChartView.SERIES_SPEED) {
			itemCombined.setVisible(true);
			itemElevation.setVisible(true);
			itemSpeed.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Data held by the activity is preferred; only without it is the track loaded from storage.
	 */
	@Override public void onResume() {
		super.onResume();
		getTrackDataViaCallback();

		if (mTrack != null) {
			showChart();
		} else {
			reloadData();
		}

		if (mToolbarExtendedInfo != null && mToolbarExtendedInfo.getVisibility() == View.VISIBLE) {
			mToolbarExtendedInfo.setVisibility(View.GONE);
		}
	}

	@Override public void optimizedTrack(Track optimizedTrack) {

	}

	@Override public void poiLoaded(WayPoint wayPoint) {
	}

	@Override public void poisLoaded(List<WayPoint> pois) {
	}

	/**
	 * Full rebuild: it refreshes units and start time, resets points, converts every location of
	 * every segment, then flushes the points to the chart. It returns early if the track, segments
	 * or locations are missing.
	 */
	public void pushCurrentTrackData(int chartType, boolean updateEvenIfPaused) {
		if (mTrack == null || mTrackSegments == null || mTrackLocations == null) {
			return;
		}

		// Units go first so fillDataPoint converts with the current setting.
		onUnitsChanged(trackerStateMgr.getUnits(), updateEvenIfPaused);

		// With no locations, the start falls back to the track's creation time.
		long startTimeMillis = mTrackLocations.size() > 0 ? mTrackLocations.get(0).getTime() : mTrack.getCreatedAt();
		onTrackUpdated(startTimeMillis, updateEvenIfPaused);

		clearTrackPoints();

		for (Segment segment : mTrackSegments) {
			int locIdx = segment.getStartIdx();
			// A stop index of -1 means the segment runs to the last location. With 10 locations,
			// start 3 and stop -1 give indices 3..9; a stop of 15 is clamped to 9.
			int locIdxEnd = segment.getStopIdx() == -1 ? mTrackLocations.size() - 1 : segment.getStopIdx();

			locIdxEnd = locIdxEnd > mTrackLocations.size() - 1 ? mTrackLocations.size() - 1 : locIdxEnd;

			for (; locIdx <= locIdxEnd; locIdx++) {
				Location loc = mTrackLocations.get(locIdx);
				// Only the final index of each segment is flagged as a segment end; an empty
				// location list makes locIdxEnd -1, so the loop never runs.
				if (locIdx < locIdxEnd) {
					onSampledInTrackPoint(loc, false);
				} else {
					onSampledInTrackPoint(loc, true);
				}
			}
		}

		changeSeriesType(chartType);
		onNewTrackPointsDone();
	}

	@Override public void selected() {

	}

	/**
	 * Does nothing if the mode is unchanged; otherwise it rebuilds the data and re-lays out the
	 * chart and menu on the UI thread.
	 */
	public void setChartByDistance(final boolean byDistance) {
		if (byDistance != chartByDistance) {
			chartByDistance = byDistance;
			chartView.setChartByDistance(byDistance);
			pushCurrentTrackData(mCurrentChartType, false);
			chartView.postInvalidate();

			if (isResumed()) {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						chartView.requestLayout();
						mActivity.supportInvalidateOptionsMenu();
					}
				});
			}
		}
	}

	/**
	 * Writes to a fixed chart.jpeg in the screenshots folder, so each share overwrites the last
	 * one. The callback receives null when the bitmap is null, branding returns null, or writing
	 * fails.
	 */
	public void storeSnapshot(Context context, ISharedDataCallback shareCallback, Bitmap bitmap, boolean showBranding) {
		String filename = TrackMyTrip.getScreenshotsFolder().getAbsolutePath() + "/chart.jpeg";

			if (bitmap != null) {

				if (showBranding) {
					Resources res = context.getResources();
					// The decoded logo is copied as a mutable ARGB_8888 bitmap before it is drawn
					// onto the snapshot.
					Bitmap logo = BitmapFactory.decodeResource(res, R.drawable.logo_24x24).copy(Bitmap.Config.ARGB_8888, true);

					bitmap = PhotoHelper.drawTextToBitmap(context, bitmap, logo, context.getResources().getString(R.string.share_bitmap_text), 2, 60);
				}

				if (bitmap != null) {
					try (FileOutputStream out = new FileOutputStream(filename)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, out);
						out.flush();
						out.close();

						ShareData shareData = new ShareData();
						shareData.setOrigin(ShareData.SHARE_DATA_ORIGIN.CHART);
						shareData.setDataType(ShareData.SHARE_DATA.BITMAP_PATH);
						shareData.setData(filename);
						shareCallback.onShareDataReady(shareData);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				shareCallback.onShareDataReady(null);
			} else {
				shareCallback.onShareDataReady(null);
			}
		}

	/**
	 * Loader results are read before mTrackLoader is cleared; showChart is posted to the UI
	 * thread.
	 */
	@Override public void trackLoaded(final Track track) {
		mTrack = track;

		if (mTrack != null) {
			ITrackDetailsCallbacks activityCallback = (ITrackDetailsCallbacks) mActivity;
			activityCallback.updateTrackHeaderData(mTrack);
		}

		if (mTrackLoader != null) {
			mTrackLocations = mTrackLoader.getMapLocations();
			mTrackSegments = mTrackLoader.getTrackSegments();
		}

		((AppCompatActivity) mActivity).runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mTrack != null) {
					showChart();
				} else {
					Log.e(LOGTAG, "trackLoaded callback received nullpointer for track");
				}
			}
		});

		mTrackLoader = null;
	}
}
