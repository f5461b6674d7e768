/*
 * Loads a track, a single waypoint or a list of waypoints off the UI thread and hands the result
 * to an ITrackLoaderCallbacks. Each static factory fills the instance fields (operation code, ids,
 * flags, callbacks) and then starts the task on the shared thread-pool executor, passing the same
 * operation code as the only execute parameter. doInBackground dispatches on that parameter and
 * stores its results in fields. onPostExecute dispatches on the operation field to pick the
 * callback, or reports loadingFailed when the result is false. For track loads, loadTrackData can
 * also build an optimized path by reducing and filtering each segment's locations, which the
 * getters expose afterwards.
 */
package com.garlenix.android.tmt.tasks;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadTrackdataTask extends AsyncTask<Long, String, Boolean> {
	/**
	 * Operation codes, compared against both the execute parameter and the operation field;
	 * LOAD_TRACK has no initializer, so it holds 0.
	 */
	private static long LOAD_POI = 1;
	private static long LOAD_POIS = 2;
	private static long LOAD_TRACK;
	private static long OPTIMIZE_TRACK = 6;

	private ProgressDialog mLoadingDialog;
	private Context mContext;

	private boolean mShowProgressDialog = true;

	private boolean mOptimizeTrack = false;
	private boolean mLoadOnlyHeaderInfo = false;
	/**
	 * Optional optimization thresholds set by loadTrack; when null, loadTrackData reads them from
	 * TrackerStateManager instead.
	 */
	LocationUtils.FilterValues mFilterValues = null;

	private Track mTrack;
	private List<WayPoint> mPOIs;
	private WayPoint mPOI;
	private List<Location> mMapLocations;
	private List<Segment> mTrackSegments;

	private List<Location> mOptimizedTrackPath;
	private List<Segment> mOptimizedTrackSegments;


	/**
	 * Stays -1 until a factory sets it; -1 matches no branch in onPostExecute, so a successful run
	 * would fire no callback.
	 */
	private long operation = -1;

	private ITrackLoaderCallbacks mCallbacks;

	private TrackerStateManager mTrackerStateMgr;
	
	/**
	 * Ids the operation reads: track and single-POI operations use only index 0, while LOAD_POIS
	 * walks all of them in order.
	 */
	private List<Long> mIds;

	/**
	 * Leaves the defaults: dialog shown, no optimization, full load. The factories override these
	 * fields before executing.
	 */
	private LoadTrackdataTask(Context context) {
		mContext = context;
		mTrackerStateMgr = new TrackerStateManager(mContext);
		mLoadOnlyHeaderInfo = false;
		mIds = new ArrayList<Long>();
	}
	
	@Override
	protected Boolean doInBackground(Long... params) {
		boolean result = false;
		
		// publishProgress is delivered to onProgressUpdate on the UI thread, which replaces the
		// dialog message set in onPreExecute.
		if (mShowProgressDialog) {
			String msg = mContext.getResources().getString(R.string.loading_data);
			publishProgress(msg);
		}
		
		// An unknown code or no parameters leaves result false, which leads to the failure path in
		// onPostExecute.
		if (params.length > 0) {
			if (params[0] == LOAD_TRACK) {
				// Throws if mIds is empty; every factory for this operation adds exactly one id
				// first.
				long trackId = mIds.get(0);
				
				// In header-only mode the result stays true here, whatever Track.build returned.
				mTrack = Track.build(trackId, mContext);
				result = true;
				
				if (!mLoadOnlyHeaderInfo) {
					// loadTrackData builds the track again and replaces mTrack, also filling
					// locations, segments and waypoints.
					result = loadTrackData(trackId, mOptimizeTrack);
				}
			} else if (params[0] == LOAD_POI) {
				result = true;
				mPOI = WayPoint.build(mIds.get(0), mContext);
			} else if (params[0] == LOAD_POIS) {
				// The result is true without checking the individual builds; whatever
				// WayPoint.build returns is added, in the order of mIds.
				result = true;
				mPOIs = new ArrayList<WayPoint>();
				for (int i = 0; i < mIds.size(); i++) {
					mPOIs.add(WayPoint.build(mIds.get(i), mContext));
				}
			} else if (params[0] == OPTIMIZE_TRACK) {
				long trackId = mIds.get(0);
				result = loadTrackData(trackId, mOptimizeTrack);
			}
		}
		
		// onPostExecute repeats this check, and nulling the field here makes that second dismissal
		// skip.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		
		// The callback is chosen from the operation field rather than the execute parameter; the
		// factories always set both to the same value.
		if (result) {
			if (mCallbacks != null) {
				if (operation == LOAD_TRACK) {
					mCallbacks.trackLoaded(mTrack);
				} else if (operation == LOAD_POI) {
					mCallbacks.poiLoaded(mPOI);
				} else if (operation == LOAD_POIS) {
					mCallbacks.poisLoaded(mPOIs);
				} else if (operation == OPTIMIZE_TRACK) {
					mCallbacks.optimizedTrack(mTrack);
				}
			}
		} else {
			// The toast only appears when the dialog mode is on, so silent loads such as POI loads
			// report failure only through loadingFailed.
			if (mShowProgressDialog) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.error_draw_track_no_data), Toast.LENGTH_LONG).show();
			}

			if (mCallbacks != null) {
				mCallbacks.loadingFailed();
			}
		}
	}

	private LoadTrackdataTask(Context context, boolean optimizeTrack, boolean loadPoiData, boolean theOptimizeTrack, boolean theLoadOnlyHeaderInfo) {	
		mContext = context;
		mTrackerStateMgr = new TrackerStateManager(mContext);

		mOptimizeTrack = theOptimizeTrack;
		mLoadOnlyHeaderInfo = theLoadOnlyHeaderInfo;
		mIds = new ArrayList<Long>();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (mShowProgressDialog && mLoadingDialog != null) {
			mLoadingDialog.setMessage(values[0]);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static LoadTrackdataTask loadPOI(Context context, long poiId, ITrackLoaderCallbacks callbacks) {
		LoadTrackdataTask task = new LoadTrackdataTask(context);
		task.mCallbacks = callbacks;
		// POI loads run without a dialog and without a failure toast.
		task.mShowProgressDialog = false;
		task.operation = LOAD_POI;
		task.mIds.add(Long.valueOf(poiId));
		task.executeOnExecutor(LoadTrackdataTask.THREAD_POOL_EXECUTOR, task.operation);
		
		return task;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static LoadTrackdataTask loadPOIs(Context context, long[] poiIds, ITrackLoaderCallbacks callbacks) {
		LoadTrackdataTask task = new LoadTrackdataTask(context);
		task.mShowProgressDialog = false;
		task.mCallbacks = callbacks;
		task.operation = LOAD_POIS;
		for (int i = 0; i < poiIds.length; i++) {
			task.mIds.add(Long.valueOf(poiIds[i]));
		}

		task.executeOnExecutor(LoadTrackdataTask.THREAD_POOL_EXECUTOR, task.operation);
		
		return task;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static LoadTrackdataTask loadTrack(
			Context ctx, 
			long trackId, 
			ITrackLoaderCallbacks callbacks, 
			boolean optimizeTrack, 
			LocationUtils.FilterValues filterValues, 
			boolean loadOnlyHeaderInfo, 
			boolean showProgressDialog
	) {
		LoadTrackdataTask task = new LoadTrackdataTask(ctx);

		task.mCallbacks = callbacks;
		task.mFilterValues = filterValues;
		task.operation = LOAD_TRACK;
		task.mOptimizeTrack = optimizeTrack;
		
		task.mLoadOnlyHeaderInfo = loadOnlyHeaderInfo;
		task.mShowProgressDialog = showProgressDialog;
		task.mIds.add(Long.valueOf(trackId));
		
		task.executeOnExecutor(LoadTrackdataTask.THREAD_POOL_EXECUTOR, task.operation);
		
		return task;
	}
	
	/**
	 * Returns false only when Track.build returns null. When optimizing, each source segment
	 * yields exactly one optimized segment, so indexes in mTrackSegments and
	 * mOptimizedTrackSegments line up.
	 */
	private Boolean loadTrackData(long trackIdx, boolean theOptimizeTrack) {
		mTrack = Track.build(trackIdx, mContext);

		if (mTrack != null) {
			mPOIs = mTrack.getWaypoints();
			mMapLocations = mTrack.getTrackLocations();
			mTrackSegments = mTrack.getSegments();

			if (theOptimizeTrack) {
				// Values passed to loadTrack take precedence; otherwise the stored reduction
				// tolerance and maximum reasonable speed are used.
				LocationUtils.FilterValues filterValues = mFilterValues;
				if (filterValues == null) {
					filterValues = new LocationUtils.FilterValues();
					filterValues.maxReasonableSpeed = mTrackerStateMgr.getMaxReasonableSpeed();
					filterValues.reductionTolerance = mTrackerStateMgr.getReductionTolerance();
				}

				mOptimizedTrackPath = new ArrayList<Location>();
				mOptimizedTrackSegments = new ArrayList<Segment>();

				for (Segment seg : mTrackSegments) {
					Segment optimizedSeg = new Segment(mContext);
					int startIdx = seg.getStartIdx();
					// A stop index of -1 marks a segment running to the last location: with 10
					// locations, start 4 and stop -1 give stopIdx 9, that is six points.
					int stopIdx = (seg.getStopIdx() == -1)
							? mMapLocations.size() - 1
								: seg.getStopIdx();

					List<Location> segmentLocations = null;
					int maxIdx = mMapLocations.size();
					// Out-of-range indexes leave segmentLocations null, which produces an empty
					// optimized segment below.
					if (startIdx >= 0 && startIdx < maxIdx && stopIdx >= 0 && stopIdx < maxIdx) {
						segmentLocations = 
								LocationUtils.reduce(mMapLocations.subList(startIdx, stopIdx + 1), filterValues.reductionTolerance);
						LocationUtils.filter(segmentLocations, filterValues);
					} 

					if (segmentLocations != null && segmentLocations.size() > 0) {
						// Indexes point into the concatenated optimized path: if earlier segments
						// contributed 7 points and this one 5, it spans 7 to 11.
						optimizedSeg.setStartIdx(mOptimizedTrackPath.size());
						optimizedSeg.setStartedAt(segmentLocations.get(0).getTime());
						mOptimizedTrackPath.addAll(segmentLocations);
						optimizedSeg.setStopIdx(mOptimizedTrackPath.size() - 1);
						optimizedSeg.setStoppedAt(segmentLocations.get(segmentLocations.size() - 1).getTime());

					} else {
						// An empty segment keeps its start at the current path length and marks
						// its stop as -1.
						optimizedSeg.setStartIdx(mOptimizedTrackPath.size());
						optimizedSeg.setStopIdx(-1);
					}


					mOptimizedTrackSegments.add(optimizedSeg);
				}
			}

			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static LoadTrackdataTask optimizeTrack(Context context, long trackId, ITrackLoaderCallbacks callbacks) {
		LoadTrackdataTask task = new LoadTrackdataTask(context);
		task.mCallbacks = callbacks;
		task.operation = OPTIMIZE_TRACK;
		task.mOptimizeTrack = true;
		task.mLoadOnlyHeaderInfo = false;
		task.mIds.add(Long.valueOf(trackId));
		task.executeOnExecutor(LoadTrackdataTask.THREAD_POOL_EXECUTOR, task.operation);
		
		return task;
	}
	
	/**
	 * These getters return null until the matching operation has filled the field, so they should
	 * be read after the callback fires.
	 */
	public List<Location> getMapLocations() {
		return mMapLocations;
	}

	public List<Location> getOptimizedTrackPath() {
		return mOptimizedTrackPath;
	}

	public List<Segment> getOptimizedTrackSegments() {
		return mOptimizedTrackSegments;
	}

	public WayPoint getPOI() {
		return mPOI;
	}
	
	public List<WayPoint> getPOIs() {
		return mPOIs;
	}

	public Track getTrack() {
		return mTrack;
	}
	
	public List<Segment> getTrackSegments() {
		return mTrackSegments;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled instead of onPostExecute after cancellation, so only the
		// dialog is cleaned up and no callback fires.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgressDialog) {
			String msg = mContext.getResources().getString(R.string.start_loading_data);
			// The dialog is created with an empty title; onProgressUpdate later swaps in the
			// loading message.
			mLoadingDialog = ProgressDialog.show(mContext, "", msg);
		}
	}

};
