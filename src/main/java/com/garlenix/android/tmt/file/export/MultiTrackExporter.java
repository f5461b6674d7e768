/*
 * Loads a list of tracks one at a time and gathers them into one export data set, then hands that
 * set to the export dialog. Each load starts only after the previous one reports back, so
 * currentTrackIdx is shared by the outer class and LoaderCallback and moves the chain forward.
 * exportTracksTracks must run first, because it sets the list, the index and the progress dialog
 * that the callbacks use. Drive upload results come back through onDriveAcyncActionFinished, which
 * stores each Drive id and reports success once every track has finished.
 */
package com.garlenix.android.tmt.file.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.services.drive.model.File;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackExporter implements IDriveAsyncConnectorCallback {
	private Activity mActivity;
	/**
	 * Index of the next track to load; because it only ever increases, it also counts the loaded
	 * tracks and sets the progress value.
	 */
	private int currentTrackIdx;
	private List<Track> exportTracks;
	/**
	 * Counts successful upload results so the last one can be recognised by comparing it with the
	 * number of tracks.
	 */
	private int finishedCnt = 0;
	protected ProgressDialog progressBar;
	private IPermissionCheckExecutor mPermissionCheckExecutor;

	public MultiTrackExporter(Activity activity, 
			IPermissionCheckExecutor permissionCheckExecutor) {
		mActivity = activity;
		mPermissionCheckExecutor = permissionCheckExecutor;
	}

	/**
	 * Starts an asynchronous load for the track at currentTrackIdx; once the index reaches the
	 * list size nothing happens, and the callback decides what comes next.
	 */
	private void loadNext(LoaderCallback cb) {
		if (currentTrackIdx < exportTracks.size()) {
			long trackid = exportTracks.get(currentTrackIdx).getId();
			TrackLoader trl = new TrackLoader(mActivity, cb);
			trl.startLoading(trackid);
		}
	}

	/**
	 * The progress maximum is the track count, so with 3 tracks the bar reads 1, 2, then 3 as
	 * loads complete. An empty list starts no load, so the cancelable dialog stays open and no
	 * export dialog follows.
	 */
	public void exportTracksTracks(List<Track> tracks) {
		exportTracks = tracks;
		currentTrackIdx = 0;

		progressBar = new ProgressDialog(mActivity);
		progressBar.setCancelable(true);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMessage(mActivity.getResources().getString(R.string.export_track_preparing));
		progressBar.setProgress(0);
		progressBar.setMax(tracks.size());
		progressBar.show();

		// One callback instance serves every load, so its export data collects all tracks in load
		// order.
		loadNext(new LoaderCallback());
	}

	/**
	 * Accumulates loaded tracks and marks the collected data as not optimized.
	 */
	class LoaderCallback implements IDataLoaded {
		private Exporter.ExportData exportTrackData;

		public LoaderCallback() {
			exportTrackData = new Exporter.ExportData();
			exportTrackData.tracks = new ArrayList<>();
			exportTrackData.isOptimized = false;
		}

		@Override
		public void dataLoaded(TrackLoader tl) {
			exportTrackData.tracks.add(tl.getTrack());
			// The index is advanced before the check below, so it now points at the next track to
			// request.
			currentTrackIdx++;
			progressBar.setProgress(currentTrackIdx);

			if (currentTrackIdx < exportTracks.size()) {
				loadNext(this);
			} else {
				if (progressBar != null && progressBar.isShowing())
					progressBar.dismiss();

				Exporter.showExportTrackDialog(mActivity, progressBar, exportTrackData, MultiTrackExporter.this, mPermissionCheckExecutor);
			}
		}
	}
	
	/**
	 * Wraps one LoadTrackdataTask; when the task reports the track, it copies segments, locations
	 * and POIs from the task, cancels it and notifies the caller.
	 */
	private static class TrackLoader  implements ITrackLoaderCallbacks {
		private Track mTrack;
		private List<Segment> mTrackSegments;
		private List<Segment> mOptimizedTrackSegments;
		
		private List<Location> mOptimizedTrackLocations;
		private List<Location> mTrackLocations;
		private List<WayPoint> mPOIs;
		private Context mContext;

		private LoadTrackdataTask mTrackPointLoader = null;
		private IDataLoaded mCaller;
		
		public TrackLoader(Context cb, IDataLoaded caller) {
			mContext = cb;
			mCaller = caller;
		}
		
		public List<Location> getOptimizedTrackLocations() {
			return mOptimizedTrackLocations;
		}

		public List<Segment> getOptimizedTrackSegments() {
			return mOptimizedTrackSegments;
		}

		public List<WayPoint> getPOIs() {
			return mPOIs;
		}

		public Track getTrack() {
			return mTrack;
		}

		public List<Location> getTrackLocations() {
			return mTrackLocations;
		}

		public List<Segment> getTrackSegments() {
			return mTrackSegments;
		}

		@Override
		public void trackLoaded(Track atrack) {
			mTrack = atrack;
			
			// The data must be read from the task here, before the task is cancelled and dropped
			// just below.
			if (mTrackPointLoader != null) {
				mTrackSegments = mTrackPointLoader.getTrackSegments();
				mTrackLocations = mTrackPointLoader.getMapLocations();
								
				mOptimizedTrackSegments = mTrackPointLoader.getOptimizedTrackSegments();
				mOptimizedTrackLocations = mTrackPointLoader.getOptimizedTrackPath();
				
				mPOIs = mTrackPointLoader.getPOIs();
			}
			
			if (mTrackPointLoader != null) {
				mTrackPointLoader.cancel(true);
				mTrackPointLoader = null;
			}
			
			if (mCaller != null) {
				mCaller.dataLoaded(this);
			}
		}

		@Override
		public void optimizedTrack(Track atrack) {
			
		}

		@Override
		public void loadingFailed() {
			
		}

		/**
		 * A track id of 0 starts no task, so trackLoaded is never called and the caller is not
		 * notified.
		 */
		public void startLoading(long trackid) {
			// Kick off the loading of the points
			if (trackid != 0) {
				// start the loading asyncTask
				mTrackPointLoader = LoadTrackdataTask.loadTrack(mContext, trackid,
						this, true, null, false, false);
			}
		}

		@Override
		public void poisLoaded(List<WayPoint> pois) {}

		@Override
		public void poiLoaded(WayPoint newPOI) {}
	}
	
	public interface IDataLoaded {
		public void dataLoaded(TrackLoader tl);
	}

	@Override
	public void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults result) {
		if (result.status == DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_SUCCESS) {
			// Only upload results are handled; a successful result for any other action does
			// nothing.
			switch (result.action) {
				case DriveCommunicationAsyncTask.UPLOAD_ACTION:
					File f = result.driveFile;
					// Records the Drive file id on the track and persists it on a background
					// thread.
					if (f != null) {
						final Track t = result.track;
						if (t != null) {
							t.setDriveId(f.getId());
							AsyncTask.execute(new Runnable() {
								@Override
								public void run() {
									t.update();
								}
							});
						}
					}

					// Every successful upload counts, even without a file or track, so with 3
					// tracks the first two break here and the third closes the dialog and shows
					// the toast.
					finishedCnt++;
					// track upload done
					if (finishedCnt != exportTracks.size())
						break;

					if (progressBar != null && progressBar.isShowing())
						progressBar.dismiss();

					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.google_drive_success), Toast.LENGTH_SHORT).show();
					break;
			}
		} else if (result.status != DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
			// status 2 is silently ignored, every other status is reported as an error
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.google_drive_unknown_error), Toast.LENGTH_SHORT).show();
		}
	}
}
