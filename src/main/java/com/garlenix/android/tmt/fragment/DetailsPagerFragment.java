/*
 * Shows the details of a single track or a single POI (waypoint) inside the details activity, and
 * lets the user edit, attach a photo, export, view or delete it. On resume the fragment first asks
 * the hosting activity for the track or POI. If neither is there, a LoadTrackdataTask loads it and
 * reports back through trackLoaded or poiLoaded, which may hold the display behind a storage
 * permission check before filling the toolbar and the RecyclerView adapter. Permission-guarded
 * work goes through executeOperationWithPermissionCheck. It keeps one pending request code,
 * operation code and callback in fields, so onRequestPermissionsResult can resume the matching
 * operation. Edits and deletes are reported to the caller as a "result" extra when the view
 * finishes.
 */
package com.garlenix.android.tmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.PhotoDisplayActivity;
import com.garlenix.android.tmt.apapter.ActivitySpinnerAdapter;
import com.garlenix.android.tmt.apapter.DetailsInfoRecyclerAdapter;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.behavior.ScrollingFABBehavior;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.share.TrackerSharer;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;
import com.garlenix.android.tmt.utils.FileSystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment that acts as its own loader, Drive and permission callback, so a single instance
 * receives loaded data, upload results and permission outcomes, and also feeds the activity's FAB
 * through IDetailsFragments.
 */
public class DetailsPagerFragment extends Fragment implements
        ITrackLoaderCallbacks, IDriveAsyncConnectorCallback,
        DetailsActivity.IDetailsFragments,
        IPermissionCheckExecutor,
        IPermissionCheckCallback {

    /**
     * Result strings kept in performedAction and returned to the calling activity as the "result"
     * extra; TRACK_UNTOUCHED is the value set in init before any edit or delete.
     */
    public static final String TRACK_UPDATED = "trackUpdated";
	public static final String TRACK_DELETED = "trackDeleted";
	public final static String TRACK_UNTOUCHED = "trackUntouched";
	public static final String POI_UPDATED = "poiUpdated";
	public static final String POI_DELETED = "poiDeleted";
    /**
     * Argument keys. The factories set only one of them, so the other field keeps its default and
     * marks which kind of item is shown.
     */
    public static final String TRACK_ID_KEY = "DetailsFragment$TrackId";
    public static final String POI_ID_KEY = "DetailsFragment$PoiId";

	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult and
	 * permissionCheckCallback, always paired with one of the operation codes below.
	 */
	public static final int REQUEST_READ_EXTERNAL_STORAGE = 600;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 601;
    public static final int REQUEST_GET_ACCOUNTS = 602;

    // operation codes for permission requests
    private static final int OPERATION_CODE_DELETE_TRACK = 1;
    private static final int OPERATION_CODE_SHOW_CONTENT = 2;
    private static final int OPERATION_CODE_UPLOAD_PHOTO = 3;

	private static final String LOGTAG = DetailsPagerFragment.class.getSimpleName();

	/**
	 * Mirrors the checkbox in the delete-track dialog; decides whether deleteTrack removes the
	 * track folder and is also passed to Track.delete.
	 */
	protected boolean mDeleteContent = false;
	
	/**
	 * Sentinels: a track id of 0 means no track was requested and a POI id of -1 means no POI was
	 * requested; menus, the loader and menu preparation all branch on these two values.
	 */
	private long mTrackId = 0;
	private long mPoiId = -1;
    private RecyclerView mRecyclerView;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private DetailsInfoRecyclerAdapter mRecyclerViewAdapter;
	/**
	 * Set to true only by showTrackInfo and showPoiInfo; they control the edit dialog title, the
	 * activity spinner, the attachment button and which menu items updatePOIToolbar and
	 * updateTrackToolbar reveal.
	 */
	private boolean mTrackLoaded;
	private boolean mPOILoaded;
	private AlertDialog mEditDetailsDialog;
	private FragmentActivity mActivity;
	private Toolbar mToolbar;
	private FloatingActionButton mFabFragment;
	private AppBarLayout mAppBar;
	private Track mTrack;
	private WayPoint mPoi;
    /**
     * Holds the running load task; trackLoaded and poiLoaded set it back to null once the result
     * arrives.
     */
    private LoadTrackdataTask mTrackLoader;
    private String performedAction;
    /**
     * Captured from the app bar in showTrackInfo or showPoiInfo; while it is 0 the container is
     * not resized, and the FAB top margin only adds the fab margin.
     */
    private int mAppBarHeight = 0;

    private boolean mLoadDataStarted = false;

    /**
     * Single pending permission operation: -1 and null mean nothing is waiting for a system
     * permission result.
     */
    private int mPermissionCheckRequestCode = -1;
    private int mPermissionCheckOperationCode = -1;
    private IPermissionCheckCallback mPermissionCheckCallback = null;

    /**
     * Only the track id goes into the arguments, so mPoiId stays -1 and onCreate treats the
     * instance as track details.
     */
    public static DetailsPagerFragment createTrackDetailsInstance(long trackId) {
        DetailsPagerFragment instance = new DetailsPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TRACK_ID_KEY, trackId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Only the POI id goes into the arguments, so mTrackId stays 0 and the POI menu and loader are
     * used.
     */
    public static DetailsPagerFragment createPOIDetailsInstance(long poiId) {
        DetailsPagerFragment instance = new DetailsPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(POI_ID_KEY, poiId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Skips resizing until an app bar height has been captured, because the height is derived from
     * it.
     */
    private void adaptDetailsContainerHeight() {
        // adapt the recyclerview details information container height to the available display size
        if (mAppBarHeight > 0) {
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = calcContentContainerHeight(mAppBarHeight);
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Height left for the list is the display height minus the app bar and map margin; for example
     * a 1920 px display, a 400 px app bar and a 16 px margin give 1504 px.
     */
    private int calcContentContainerHeight(int appBarHeight) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return (point.y - appBarHeight - (int) mActivity.getResources()
                .getDimension(R.dimen.map_margin));
    }

    /**
     * Confirmation dialog for removing the POI; only the positive button deletes, and it does so
     * directly on the UI thread.
     */
    private AlertDialog createDeletePOIAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.delete_poi_alert_dialog_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // delete the POI and all related contents in all different places
                        runDeletePOI(DetailsPagerFragment.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // no action just close the dialog
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * performedAction is set before finishing so the result extra carries POI_DELETED; the POI is
     * deleted with a true argument, a toast is shown and the activity closes.
     */
    private void deletePOI() {
        performedAction = POI_DELETED;
        // delete the POI
        mPoi.delete(true);
        Toast.makeText(mActivity, getString(R.string.poidetails_poi_deleted), Toast.LENGTH_SHORT).show();
        finishDetailedView();
    }

    /**
     * Builds the delete-track confirmation with a checkbox that decides whether the track's folder
     * is removed as well.
     */
    private AlertDialog createDeleteTrackAlertDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View deleteAlert = factory.inflate(
				R.layout.delete_content_checkbox, null);
		CheckBox cb = (CheckBox) deleteAlert.findViewById(R.id.deleteContentCheckbox);
		// Reads the initial checkbox state so mDeleteContent matches what is shown even if the
		// user never touches the box.
		mDeleteContent = cb.isChecked();
		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDeleteContent = isChecked;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.delete_track_alert_dialog_message)
		.setView(deleteAlert)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                // ensure that the write permissions are given - afterwards the delete action is started
				if(dialog != null) {
				    dialog.dismiss();
                }

                // we need write permission to delete the track folder on the sdcard
                if(!TrackMyTrip.useAppSpecificStorage()) {
                    // Local callback that starts the delete only for the write-storage request
                    // tied to OPERATION_CODE_DELETE_TRACK and only when access was granted.
                    class PermissionCheckCallback implements IPermissionCheckCallback {
                        @Override
                        public void permissionCheckCallback(int checkRequestCode, int checkOperationCode, boolean permissionGranted) {
                            if(checkRequestCode == DetailsPagerFragment.REQUEST_WRITE_EXTERNAL_STORAGE && checkOperationCode == DetailsPagerFragment.OPERATION_CODE_DELETE_TRACK && permissionGranted) {
                                // The activity serves as context for the task's progress dialog,
                                // and the thread pool executor runs the delete off the UI thread.
                                new DetailsPagerFragment.DeleteTask(getFragmentActivity(DetailsPagerFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }

                    IPermissionCheckCallback permissionCheckCallback = new PermissionCheckCallback();
                    executeOperationWithPermissionCheck(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            REQUEST_WRITE_EXTERNAL_STORAGE,
                            OPERATION_CODE_DELETE_TRACK,
                            R.string.permission_write_external_sd,
                            permissionCheckCallback
                    );
                } else {
                    // directly execute
                    new DetailsPagerFragment.DeleteTask(getFragmentActivity(DetailsPagerFragment.this))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
               }
           });
        AlertDialog dialog = builder.create();
        // Whichever button closed the dialog, the list is laid out and redrawn again afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                triggerLayout();
            }
        });
		return dialog;
	}
	
	/**
	 * Deletes the track off the UI thread behind a progress dialog. onPreExecute creates the
	 * dialog on the UI thread before doInBackground runs, so onProgressUpdate always finds it set.
	 * When the track was deleted, onPostExecute shows a toast and finishes the activity with the result.
	 */
	private class DeleteTask extends AsyncTask<Void, String, Boolean> {
		private ProgressDialog dialog;
        private Context mContext;

        @Override
        protected Boolean doInBackground(Void... params) {
            // publishProgress hands the text to onProgressUpdate on the UI thread, replacing the
            // start message with the deleting message.
            publishProgress(mContext.getResources().getString(R.string.deleting));
            // deleteTrack sets performedAction to TRACK_DELETED only when the track is deletable,
            // so the check on the next lines reflects that outcome.
            runDeleteTrack(DetailsPagerFragment.this);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The result tells onPostExecute whether the track was actually deleted.
            return TRACK_DELETED.equals(performedAction);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the track could not be deleted (it is the current track in a blocked tracking
            // status), nothing is shown and the details view stays open.
            if (!result) {
                return;
            }
            Toast.makeText(DetailsPagerFragment.getFragmentActivity(DetailsPagerFragment.this),
                    DetailsPagerFragment.this.getString(R.string.trackdetails_track_deleted),
                    Toast.LENGTH_SHORT).show();
            runFinishDetailedView(DetailsPagerFragment.this);
        }

        @Override
        protected void onProgressUpdate(String... message) {
            dialog.setMessage(message[0]);
        }

        public DeleteTask(Context context) {
            mContext = context;
        }

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getResources().getString(R.string.start_deleting));
			dialog.show();
		}
    }
	
	/**
	 * Deletes the track only if isDeletable allows it. If it is the tracker's current track, the
	 * stored current id is reset to 0 and track display is switched off so the state manager no
	 * longer points at a removed track.
	 */
	private void deleteTrack() {
		if (isDeletable(mTrack)) {
			performedAction = TRACK_DELETED;
			TrackerStateManager tsm = new TrackerStateManager(mActivity);
			if (mTrack.getId() == tsm.getCurrentTrackId()) {
				tsm.saveCurrentTrackedId(0);
				tsm.setShowTrack(false);
			}
			// The track folder is removed only when the user ticked the content checkbox and the
			// folder exists.
			if (mDeleteContent) {
				File imgDir = TrackMyTrip.getTrackFolder(mActivity, mTrack.getId());
				if(imgDir.exists()) {
                    FileSystemUtils.deleteFolder(imgDir);
				}
			}
			mTrack.delete(mDeleteContent);
		}
	}

	/**
	 * Always reports RESULT_OK with the performed action, so callers tell untouched, updated and
	 * deleted items apart by the "result" extra, not by the result code.
	 */
	private void finishDetailedView() {
		Intent intent = new Intent();
		intent.putExtra("result", performedAction);
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}
	
	/**
	 * Asks the list to measure and draw again; called after dialogs close.
	 */
	protected void triggerLayout() {
		mRecyclerView.requestLayout();
		mRecyclerView.invalidate();
	}
	
	/**
	 * Refreshes mTrack and mPoi from the hosting activity; both may come back null, which
	 * showContent handles by loading from storage instead.
	 */
	private void getTrackDataViaCallback() {
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			ITrackDetailsCallbacks activity = (ITrackDetailsCallbacks) mActivity;
			if (activity != null) {
                mTrack = activity.getTrack();
                mPoi = activity.getPOI();
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(mActivity.toString()
					+ " must implement ExampleFragmentCallbackInterface ");
		}
	}

	/**
	 * Any track other than the current tracked one may be deleted. For the current track, tracking
	 * status 1001 or 1003 blocks deletion and any other status allows it. Example: current id 7
	 * with status 1001 returns false for track 7, but true for track 8.
	 */
	private boolean isDeletable(Track track) {
		TrackerStateManager tsm = new TrackerStateManager(mActivity);
		int ts = tsm.getTrackingStatus();
		if (tsm.getCurrentTrackId() != track.getId()) {
			return true;
		}
		switch (ts) {
		case 1003:
		case 1001:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Loader failure and optimized-track callbacks need no handling in this view.
	 */
	@Override
	public void loadingFailed() {
		// nothing to do
	}

	@Override
	public void optimizedTrack(Track track) {
		// nothing to do
	}

    /**
     * mActivity is only set here, so code that relies on it must not run earlier. Retaining the
     * instance keeps the loaded track, POI and flags across configuration changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        TrackMyTrip.checkScreen(mActivity);
        setRetainInstance(true);
        init();
    }

    /**
     * Looks up the app bar, toolbar and FAB in the activity layout; any of them can be null, which
     * is why later code checks the toolbar and FAB before using them.
     */
    private void init() {
        mTrackLoaded = false;
        mPOILoaded = false;

        mAppBar = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.extended_toolbar);

        mFabFragment = (FloatingActionButton) getActivity().findViewById(R.id.fabFragment);
        performedAction = TRACK_UNTOUCHED;
    }

    /**
     * Without arguments the ids keep their defaults 0 and -1, so reloadData loads nothing and no
     * menu is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTrackId = args.getLong(TRACK_ID_KEY, 0);
            mPoiId = args.getLong(POI_ID_KEY, -1);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The inflated layout root is the RecyclerView itself, and it becomes the fragment's whole
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_detailinfo, container, false);
        setupRecyclerView(mRecyclerView);
       return mRecyclerView;
    }

    /**
     * Hides the FAB while the user drags the list; any other scroll state, including settling and
     * idle, shows it again.
     */
    private void setupRecyclerView(RecyclerView recyclerview) {
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // scrolling should hide the FAB, when no longer scrolling it should be made
                // visible again
                if(getFabFragment(DetailsPagerFragment.this) != null) {
                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        getFabFragment(DetailsPagerFragment.this).setVisibility(View.GONE);
                    } else {
                        getFabFragment(DetailsPagerFragment.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Uses data supplied by the activity when available. Otherwise it clears both loaded flags and
     * starts an asynchronous load whose callbacks fill the view later.
     */
    private void showContent() {
        getTrackDataViaCallback();

        if (mTrack == null && mPoi == null) {
            mTrackLoaded = false;
            mPOILoaded = false;
            reloadData();
        } else if (mTrack != null) {
            showTrackInfo();
        } else if (mPoi != null) {
            showPoiInfo();
        }

        // update toolbarTitle
        if (mToolbar != null) {
            // When neither item is available yet the method returns here, and the toolbar title is
            // set later by showTrackInfo or showPoiInfo.
            String title;
            if (mTrack != null) {
                title = mTrack.getTitle();
            } else if (mPoi != null) {
                title = mPoi.getTitle();
            } else {
                return;
            }
            mToolbar.setTitle(title);
        }
    }

    /**
     * A track id takes precedence over a POI id. The task reports back through trackLoaded or
     * poiLoaded on this fragment.
     */
    private void reloadData() {
        if (mTrackId != 0) {
            mTrackLoader = LoadTrackdataTask.loadTrack(
                    mActivity,
                    mTrackId,
                    this,
                    false,
                    null,
                    true,
                    false
            );
        } else if (mPoiId != -1) {
            mTrackLoader = LoadTrackdataTask.loadPOI(mActivity, mPoiId, this);
        }
    }

    /**
     * Only single-item loads are used here, so the list callback is ignored.
     */
    @Override
    public void poisLoaded(List<WayPoint> wpList) {
        // do not need a simple list
    }

	/**
	 * Stores the loaded POI. If its content path lies in the legacy photo folder, read permission
	 * is requested first and permissionCheckCallback later calls displayPOI; otherwise it is
	 * displayed at once.
	 */
	@Override
	public void poiLoaded(WayPoint poi) {
	    this.mPoi = poi;

        // determine if we need to check for permissions
        String contentPath = mPoi != null ? mPoi.getContentPath() : null;
        if(contentPath != null && TrackMyTrip.storedInLegacyPhotoFolder(contentPath)) {
            Log.d(LOGTAG, "WP ContentPath :" + contentPath);

            executeOperationWithPermissionCheck(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    REQUEST_READ_EXTERNAL_STORAGE,
                    OPERATION_CODE_SHOW_CONTENT, R.string.permission_read_external_sd,
                    this
            );
        } else {
            // displayPOI posts to the UI thread, so this works whichever thread delivers the
            // callback.
            displayPOI();
        }
        mTrackLoader = null;
	}

	/**
	 * Stores the loaded track and scans all of its waypoints; a single waypoint with content in
	 * the legacy photo folder is enough to require read permission before displayTrack runs.
	 */
	@Override
	public void trackLoaded(Track track) {
		this.mTrack = track;

        boolean mayUseLegacyPhotoFolder = false;
        // A null track yields an empty list, so display goes straight to displayTrack, which
        // handles the null case by cancelling and closing.
        List<WayPoint> pois = mTrack != null ? mTrack.getWaypoints() : new ArrayList<WayPoint>();
        for(WayPoint wp : pois) {
            String contentPath = wp.getContentPath();
            if(contentPath != null && TrackMyTrip.storedInLegacyPhotoFolder(contentPath)) {
                Log.d(LOGTAG, "WP ContentPath :" + contentPath);
                mayUseLegacyPhotoFolder = true;
            }
        }

		if(mayUseLegacyPhotoFolder) {
            executeOperationWithPermissionCheck(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    REQUEST_READ_EXTERNAL_STORAGE,
                    OPERATION_CODE_SHOW_CONTENT, R.string.permission_read_external_sd,
                    this
            );
        } else {
            displayTrack();
        }

        // Only a successfully loaded track updates the activity's header.
        if (mTrack != null) {
            ((ITrackDetailsCallbacks) mActivity).updateTrackHeaderData(mTrack);
        }
        mTrackLoader = null;
	}

    @Override
    public void selected() {
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the rationale
     * dialog or asks the system directly and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean mayUsePermission(String permission, final int requestCode, final int messageId) {
        if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(permission)) {
                showPermissionRationalDialog(permission, requestCode, messageId);
            } else {
                // directly ask for permission
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return false;
    }
	
	/**
	 * A missing POI closes the activity without setting a result; otherwise the details are shown.
	 */
	private void displayPOI() {
        // show the loaded data on the UI thread
        ((AppCompatActivity) mActivity).runOnUiThread(new Runnable() {
			public void run() {
				if (mPoi != null) {
					showPoiInfo();
				} else {
					mPOILoaded = false;
					getFragmentActivity(DetailsPagerFragment.this).finish();
				}
			}
		});
	}

	/**
	 * A missing track is logged and the activity closes with RESULT_CANCELED.
	 */
	private void displayTrack() {
		// show the loaded data on the UI thread
        ((AppCompatActivity) mActivity).runOnUiThread(new Runnable() {
			public void run() {
				if (mTrack != null) {
					showTrackInfo();
				} else {
					Log.e(getLogTag(), "trackLoaded callback received nullpointer for track");
					getFragmentActivity(DetailsPagerFragment.this).setResult(Activity.RESULT_CANCELED);
					getFragmentActivity(DetailsPagerFragment.this).finish();
				}
			}
		});
	}


	/**
	 * The loaded flag is set before invalidateOptionsMenu, so onPrepareOptionsMenu sees it and
	 * reveals the recalc item. A fresh adapter is created on every call, and the app bar height
	 * read here feeds the container resize and the FAB margins.
	 */
	private void showTrackInfo() {
		mTrackLoaded = true;
        if (mToolbar != null) {
            if(mTrack != null) {
                mToolbar.setTitle(mTrack.getTitle());
            }
            mTvTitle = (TextView) mToolbar.findViewById(R.id.trackTitle);
            mTvDesc = (TextView) mToolbar.findViewById(R.id.trackDescription);

            if (mTvTitle != null) {
                mTvTitle.setText(mTrack.getTitle());
            }
            if (mTvDesc != null) {
                mTvDesc.setText(mTrack.getDescription());
            }
        }
        mRecyclerViewAdapter = new DetailsInfoRecyclerAdapter(mActivity, mTrack);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // remember the app bar height for the FAB position
        mAppBarHeight = mAppBar.getHeight();

        mActivity.invalidateOptionsMenu();
	}

    /**
     * Same steps as showTrackInfo for a POI: flag first, toolbar texts, a new adapter and the app
     * bar height, then a menu refresh so updatePOIToolbar can adjust the items.
     */
    private void showPoiInfo() {
        mPOILoaded = true;
        if (mToolbar != null) {
            if(mPoi != null) {
                mToolbar.setTitle(mPoi.getTitle());
            }
            mTvTitle = (TextView) mToolbar.findViewById(R.id.trackTitle);
            mTvDesc = (TextView) mToolbar.findViewById(R.id.trackDescription);
            if (mTvTitle != null) {
                mTvTitle.setText(mPoi.getTitle());
            }
            if (mTvDesc != null) {
                mTvDesc.setText(mPoi.getDescription());
            }

        }
        mRecyclerViewAdapter = new DetailsInfoRecyclerAdapter(mActivity, mPoi);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // remember the app bar height for the FAB position
        mAppBarHeight = mAppBar.getHeight();

        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * The menu is chosen from the requested id, not from the loaded data; with neither id set,
     * nothing is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuRessource = 0;
        if(mTrackId != 0) { // requested is a track
            menuRessource = R.menu.details_track;
            inflater.inflate(menuRessource, menu);
        } else if(mPoiId != -1) { // requested is a poi
            menuRessource = R.menu.details_poi;
            inflater.inflate(menuRessource, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Home returns the same result as finishDetailedView. Every branch then falls through to the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("result", performedAction);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            switch (itemId) {
                case R.id.poidetails_menu_attachment:
                    openGallery();
                    break;
                case R.id.poidetails_menu_delete_poi:
                    createDeletePOIAlertDialog().show();
                    break;
                case R.id.poidetails_menu_export:
                    // Exporting a POI needs the accounts permission; the grant is handled in
                    // permissionCheckCallback, which opens the POI export dialog.
                    executeOperationWithPermissionCheck(
                            Manifest.permission.GET_ACCOUNTS,
                            REQUEST_GET_ACCOUNTS,
                            OPERATION_CODE_UPLOAD_PHOTO, R.string.permission_get_accounts,
                            this
                    );
                    break;
                case R.id.poidetails_menu_photo:
                    showPhoto();
                    break;
                case R.id.trackdetails_menu_delete_track:
                    createDeleteTrackAlertDialog().show();
                    break;
                case R.id.trackdetails_menu_export: {
                    // Wraps the single shown track as a one-element, non-optimized export; this
                    // fragment is passed in twice, once per callback role the exporter asks for.
                    Exporter.ExportData exportData = new Exporter.ExportData();
                    exportData.tracks = new ArrayList<>();
                    exportData.tracks.add(mTrack);
                    exportData.isOptimized = false;
                    Exporter.showExportTrackDialog(mActivity, null, exportData, this, this);
                    break;
                }
                case R.id.trackdetails_menu_recalc_stats:
                    // Persists the track, then reloads it so the recalculated values come back
                    // through trackLoaded.
                    if (mTrack != null) {
                        mTrack.update();
                        reloadData();
                    }
                    break;
                case R.id.trackdetails_menu_share: {
                    ITrackDetailsCallbacks callbacks = (ITrackDetailsCallbacks) mActivity;
                    if (mTrack != null) {
                        callbacks.share(ITrackDetailsCallbacks.SHARE_DATA_TYPE.TRACK, mTrack);
                    } else if (mPoi != null) {
                        callbacks.share(ITrackDetailsCallbacks.SHARE_DATA_TYPE.POI, mPoi);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Toolbar items are adjusted only when exactly one of the two ids is set.
        if(mPoiId != -1 && mTrackId == 0) {
            updatePOIToolbar(menu);
        } else if(mTrackId != 0 && mPoiId == -1) {
            updateTrackToolbar(menu);
        }

        // sharing is currently disabled
        MenuItem shareItem = menu.findItem(R.id.trackdetails_menu_share);
        if(shareItem != null) {
            shareItem.setVisible(false);
            shareItem.setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The FAB always shows the edit icon and is always visible for this fragment.
     */
    @Override
    public int getFABIcon() {
        return R.drawable.ic_action_content_edit;
    }

    @Override
    public boolean isFABVisible() {
        return true;
    }

    /**
     * Changes and returns the given params. For example, a 400 px app bar and a 16 px fab margin
     * give a top margin of 416 px. Before the activity is attached, only the gravity is set.
     */
    @Override
    public CoordinatorLayout.LayoutParams getFABLayoutParameters(CoordinatorLayout.LayoutParams previousParams) {
        // scrolling should hide the FAB, when no longer scrolling it should be added again
        previousParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        if(mActivity != null) {
            ScrollingFABBehavior behavior = new ScrollingFABBehavior(mActivity, null);
            previousParams.setBehavior(behavior);
            // add a top margin below the app bar
            previousParams.topMargin = mAppBarHeight + (int) getResources()
                    .getDimension(R.dimen.fab_margin);
            // add a bottom margin, so that the FAB stays on top of the bottom edge in any case
            previousParams.bottomMargin = (int) mActivity.getResources()
                    .getDimension(R.dimen.fab_margin);
        }
        return previousParams;
    }

    /**
     * Any FAB click opens the edit dialog.
     */
    @Override
    public void handleFABClick(View clickedFloatingButton) {
        onEditDetails(clickedFloatingButton);
    }
	
	/**
	 * Refreshes the track and POI from the activity first, then reports both a snapshot of the
	 * list and the track data to the same callback; without a list view it reports null.
	 */
	@Override
	public void getShareData(final Activity activity, final ISharedDataCallback callback) {
        // not needed here, but values might have changed
        this.getTrackDataViaCallback();
        if(mRecyclerView != null) { // also add a screenshot if possible
            TrackerSharer.takeDetailsViewSnapshot(activity, mRecyclerView, callback);
            TrackerSharer.shareTrackData(activity, mTrack, callback);
        } else {
            callback.onShareDataReady(null);
        }
	}
	
	private void onEditDetails(View v) {
		createEditDetailsDialog();
	}

	/**
	 * Builds and shows the edit dialog, titled by whichever item was loaded, or with an empty
	 * title if none was. The FAB is hidden while the dialog is open and shown again by either
	 * button.
	 */
	private void createEditDetailsDialog() {
		LinearLayout dialogView = createEditDetailsDialogView();
		String title = "";
		if (mTrackLoaded) {
			title = mActivity.getResources().getString(R.string.track_details);
		} else if (mPOILoaded) {
			title = mActivity.getResources().getString(R.string.poi_details);
		}

        /* hide the FAB button when showing an edit alert dialog */
		if(getFabFragment(DetailsPagerFragment.this) != null) {
            getFabFragment(DetailsPagerFragment.this).setVisibility(View.GONE);
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title)
		.setView(dialogView)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   EditText title = (EditText) dialogView.findViewById(R.id.editdetailsinfo_item_title);
			   EditText desc = (EditText) dialogView.findViewById(R.id.editdetailsinfo_item_description);
			   String sTitle = title.getText().toString();
			   String sDesc = desc.getText().toString();
			   // A track is checked before the POI, so if both are set only the track is edited.
			   // Changes are saved with update before the toolbar and header views are refreshed.
			   if (getTrack(DetailsPagerFragment.this) != null) {
                   getTrack(DetailsPagerFragment.this).setTitle(sTitle);
                   getTrack(DetailsPagerFragment.this).setDescription(sDesc);
                   getTrack(DetailsPagerFragment.this).update();
                   performedAction = TRACK_UPDATED;
                   if(getToolbar(DetailsPagerFragment.this) != null) {
                       getToolbar(DetailsPagerFragment.this).setTitle(mTrack.getTitle());
                   }
                   if (getTitleView(DetailsPagerFragment.this) != null) {
                       getTitleView(DetailsPagerFragment.this).setText(mTrack.getTitle());
                   }
                   if (getDescriptionView(DetailsPagerFragment.this) != null) {
                       getDescriptionView(DetailsPagerFragment.this).setText(mTrack.getDescription());
                   }
			   } else if (getPoi(DetailsPagerFragment.this) != null) {
				   getPoi(DetailsPagerFragment.this).setTitle(sTitle);
				   getPoi(DetailsPagerFragment.this).setDescription(sDesc);
				   // update the address
				   EditText etAddress = (EditText) dialogView.findViewById(R.id.editdetailsinfo_poiAddress);
				   String address = etAddress.getText().toString();
				   getPoi(DetailsPagerFragment.this).setAddress(address);

				   // update poi back to the database
				   getPoi(DetailsPagerFragment.this).update();
                   performedAction = POI_UPDATED;
                   if(getToolbar(DetailsPagerFragment.this) != null) {
                       getToolbar(DetailsPagerFragment.this).setTitle(getPoi(DetailsPagerFragment.this).getTitle());
                   }
				   if (getTitleView(DetailsPagerFragment.this) != null) {
                       getTitleView(DetailsPagerFragment.this).setText(getPoi(DetailsPagerFragment.this).getTitle());
                   }
                   if (getDescriptionView(DetailsPagerFragment.this) != null) {
                       getDescriptionView(DetailsPagerFragment.this).setText(getPoi(DetailsPagerFragment.this).getDescription());
                   }
			   }

               // reload the (first) view
               runReloadData(DetailsPagerFragment.this);

               if(getFabFragment(DetailsPagerFragment.this) != null) {
                   getFabFragment(DetailsPagerFragment.this).setVisibility(View.VISIBLE);
               }

			   dialog.cancel();
           }
       })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	    if(getFabFragment(DetailsPagerFragment.this) != null) {
                    getFabFragment(DetailsPagerFragment.this).setVisibility(View.VISIBLE);
                }
        	   	dialog.cancel();
           }
       });
        // Kept in a field so the attachment button's delayed cancel can reach this dialog.
        mEditDetailsDialog = builder.create();
        mEditDetailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                triggerLayout();
            }
        });
        mEditDetailsDialog.show();
	}

    /**
     * Static accessors that take the instance explicitly; the listeners, inner classes and
     * DeleteTask use them to read fields and run private methods of this fragment.
     */
    static FragmentActivity getFragmentActivity(DetailsPagerFragment instance) {
        return instance.mActivity;
    }

    static TextView getTitleView(DetailsPagerFragment instance) {
        return instance.mTvTitle;
    }

    static TextView getDescriptionView(DetailsPagerFragment instance) {
        return instance.mTvDesc;
    }

    static Toolbar getToolbar(DetailsPagerFragment instance) {
        return instance.mToolbar;
    }

    static FloatingActionButton getFabFragment(DetailsPagerFragment instance) {
        return instance.mFabFragment;
    }

    static void runReloadData(DetailsPagerFragment instance) {
        instance.reloadData();
    }

    static void runFinishDetailedView(DetailsPagerFragment instance) {
        instance.finishDetailedView();
    }

    /** should be run manually from within a worker thread*/
    static void runDeleteTrack(DetailsPagerFragment instance) {
        instance.deleteTrack();
    }

    static void runDeletePOI(DetailsPagerFragment instance) {
        instance.deletePOI();
    }

    static void runShowPoiInfo(DetailsPagerFragment instance) {
        instance.showPoiInfo();
    }

    static void runShowTrackInfo(DetailsPagerFragment instance) {
        instance.showTrackInfo();
    }

    static void runOpenGallery(DetailsPagerFragment instance) {
        instance.openGallery();
    }

    static void setPerformedAction(DetailsPagerFragment instance, String action) {
        instance.performedAction = action;
    }

    static void setPoiLoaded(DetailsPagerFragment instance, boolean flag) {
        instance.mPOILoaded = flag;
    }

    static Track getTrack(DetailsPagerFragment instance) {
        return instance.mTrack;
    }

    static WayPoint getPoi(DetailsPagerFragment instance) {
        return instance.mPoi;
    }

    static AlertDialog getEditDetailsDialog(DetailsPagerFragment instance) {
        return instance.mEditDetailsDialog;
    }

    static String getLogTag() {
        return LOGTAG;
    }

    /**
     * Builds the edit form prefilled from the track, or else the POI. The address row is made
     * visible only for a POI, the activity spinner only when a track was loaded, and the
     * attachment button only when a POI was loaded.
     */
    private LinearLayout createEditDetailsDialogView() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		String title = "";
		String desc = "";
		if (mTrack != null) {
			title = mTrack.getTitle();
			desc = mTrack.getDescription();
		} else if (mPoi != null) {
			title = mPoi.getTitle();
			desc = mPoi.getDescription();
		}
		LinearLayout cl = (LinearLayout) inflater.inflate(R.layout.dialog_editdetailsinfo, null, false);		
		final EditText title_e = (EditText) cl.findViewById(R.id.editdetailsinfo_item_title);
		title_e.setText(title);
		EditText desc_e = (EditText) cl.findViewById(R.id.editdetailsinfo_item_description);
		desc_e.setText(desc);

		TextView addressTxt = (TextView) cl.findViewById(R.id.poiAddressText);
		EditText addressEdit = (EditText) cl.findViewById(R.id.editdetailsinfo_poiAddress);
		if (mPoi != null) {
			addressTxt.setVisibility(View.VISIBLE);
			addressEdit.setVisibility(View.VISIBLE);
			addressEdit.setText(mPoi.getAddress());
		}
		
		title_e.setFocusableInTouchMode(true);
		title_e.requestFocus();

        // Track Activity Spinner
        final Spinner spinner = (Spinner) cl.findViewById(R.id.trackActivitySpinner);
        TextView spinnerText = (TextView) cl.findViewById(R.id.trackActivityText);
        if(mTrackLoaded) {
            spinner.setVisibility(View.VISIBLE);
            spinnerText.setVisibility(View.VISIBLE);

            String[] spinnerArray = mActivity.getResources().getStringArray(R.array.array_track_activities);
            String[] spinnerArrayIcons = mActivity.getResources().getStringArray(R.array.array_track_activities_icons);
            ArrayAdapter<String> spinnerAdapter = new ActivitySpinnerAdapter((Context) mActivity, R.id.activityLabel, spinnerArray, spinnerArrayIcons);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);

            // A selection writes the position straight into the in-memory track; it is stored only
            // when Save calls update.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    getTrack(DetailsPagerFragment.this).setActivity(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nothing to do
                }
            });

            // The track's activity value is used as the spinner index into the track activities
            // array, so the two must stay aligned.
            int position = mTrack.getActivity();
            spinner.setSelection(position);
        } else if(mPOILoaded) { // hide the spinner
            spinner.setVisibility(View.GONE);
            spinnerText.setVisibility(View.GONE);
        }

        Button addAttachmentBtn = (Button) cl.findViewById(R.id.editdetailsinfo_modifyPoiPhotoBtn);
        if (addAttachmentBtn != null) {
            if (mPOILoaded) {
                // The label depends on whether the POI already holds a photo.
                addAttachmentBtn.setText(mPoi.getContentType() == WayPoint.CONTENT_TYPE_PHOTO ? R.string.poidetails_change_file : R.string.poidetails_add_file);
                addAttachmentBtn.setVisibility(View.VISIBLE);
                addAttachmentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOpenGallery(DetailsPagerFragment.this);

                        // close the edit track dialog after 1 second
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                getEditDetailsDialog(DetailsPagerFragment.this).cancel();
                            }
                        }, 1000);
                    }
                });
            } else {
                addAttachmentBtn.setVisibility(View.GONE);
            }
        }

        return cl;
    }

    /**
     * Request code 102 is matched in onActivityResult to handle the picked image.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 102);
    }

    /**
     * On a picked image, the POI is rebuilt from storage using mPoiId. The image is re-encoded as
     * JPEG into the track's photo folder, or into the default image folder when the POI has no
     * track (track id 0), and then linked to the POI. Any result, even a cancel, ends with a
     * reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {

        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                mPoi = WayPoint.build(mPoiId, mActivity);
                Uri extractedImageUri = imageIntent.getData();
                File imgDir;
                if(mPoi.getTrackId() != 0) {
                    imgDir = TrackMyTrip.getTrackPhotosFolder(mPoi.getTrackId());
                } else {
                    // use the default image folder, as the waypoint is not attached to a track
                    imgDir = TrackMyTrip.getImageFolder(mActivity);
                }
                // Nothing is saved when the folder is missing or not writable; the reload below
                // still runs.
                if (imgDir.exists() && imgDir.canWrite()) {
                    // create new image file
                    File imageFile = new File(
                            imgDir,
                            "image_" + TrackMyTrip.FILENAME_FORMATTER.format(new Date()) + ".jpg"
                    );
                    // The file name comes from the current time, for example "image_" plus the
                    // formatted timestamp plus ".jpg"; if a file with that name already exists,
                    // the image is skipped.
                    if (!imageFile.exists()) {
                        try {
                            imageFile.createNewFile();
                            Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), extractedImageUri);
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            try {
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                // Closing in finally releases the stream even when compressing or
                                // flushing throws.
                                fos.close();
                            }

                            // make it possible to share the newly added image
                            Photo photo = new Photo(mActivity);
                            photo.setAbsolutePath(imageFile.getAbsolutePath());
                            mPoi.setContent(photo);
                            // update poi
                            mPoi.update();
                        } catch (IOException e) {
                            Log.e(LOGTAG, "Image file [" + imageFile.getAbsolutePath() + "] does not exist and cannot be created");
                        }
                    }
                }
            }
            //reset the state of the fragment
            reloadData();
        }
    }

    /**
     * Opens the photo viewer, passing the POI id under the "POI_ID" extra.
     */
    private void showPhoto() {
        Intent picShow = new Intent(mActivity, PhotoDisplayActivity.class);
        picShow.putExtra("POI_ID" ,mPoiId);
        startActivity(picShow);
    }

    /**
     * Runs only after a POI has been shown. Photo content gets the change-file title and the photo
     * item, and export is shown only while connected to Drive. Other content gets the add-file
     * title and hides the photo item.
     */
    private void updatePOIToolbar(Menu menu) {
        if (mPOILoaded && menu != null) {
            MenuItem attachementItem = menu.findItem(R.id.poidetails_menu_attachment);
            MenuItem photoItem = menu.findItem(R.id.poidetails_menu_photo);
            MenuItem exportItem = menu.findItem(R.id.poidetails_menu_export);
            if (mPoi != null && attachementItem != null) {
                if (mPoi.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
                	attachementItem.setTitle(R.string.poidetails_change_file);
                    if(photoItem != null) {
                        photoItem.setVisible(true);
                    }
                    TrackerStateManager tsm = new TrackerStateManager(mActivity);
                    if(exportItem != null && tsm.getConnectedToDrive()) {
                        exportItem.setVisible(true);
                    } else {
                        exportItem.setVisible(false);
                    }
                } else {
                    attachementItem.setTitle(R.string.poidetails_add_file);
                    if(photoItem != null) {
                        photoItem.setVisible(false);
                    }
                }
                attachementItem.setVisible(true);
            }
        }
    }

    /**
     * The recalc item appears only once a track has been shown.
     */
    private void updateTrackToolbar(Menu menu) {
        if (mTrackLoaded && menu != null) {
            MenuItem recalcStatsItem = menu.findItem(R.id.trackdetails_menu_recalc_stats);
                if(recalcStatsItem != null) {
                    recalcStatsItem.setVisible(true);
                }
        }
    }

	/**
	 * Dispatches a granted permission by its request and operation pair: write access for showing
	 * content runs showContent, read access displays whichever item was loaded, and account access
	 * opens the POI export dialog.
	 */
	@Override
	public void permissionCheckCallback(int requestCode, int operationCode, boolean permissionGranted) {
        if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && operationCode == OPERATION_CODE_SHOW_CONTENT) {
            if(permissionGranted) {
                this.showContent();
            }
        } else if(requestCode == REQUEST_READ_EXTERNAL_STORAGE && operationCode == OPERATION_CODE_SHOW_CONTENT) {
            if (permissionGranted) {
                Log.i(LOGTAG, "Read access to external storage granted");
                if (mTrack != null) {
                    displayTrack();
                } else if (mPoi != null) {
                    displayPOI();
                }
            }
        } else if(requestCode == REQUEST_GET_ACCOUNTS && operationCode == OPERATION_CODE_UPLOAD_PHOTO) { // poi export upload
            if(permissionGranted) {
                // show the upload panel
                Exporter.ExportData exportData = new Exporter.ExportData();
                exportData.poi = mPoi;
                Exporter.showExportPOIDialog(mActivity, exportData, this);
            }
        }
	}

	/**
	 * The pending request is stored before the check so a prompt started inside mayUsePermission
	 * can be matched later. An immediate grant clears it and calls back synchronously. A later
	 * call replaces any pending entry.
	 */
	@Override
	public void executeOperationWithPermissionCheck(String permission, int requestCode, int operation, int message, IPermissionCheckCallback callback) {
        mPermissionCheckRequestCode = requestCode;
        mPermissionCheckOperationCode = operation;
		mPermissionCheckCallback = callback;
        if(mayUsePermission(permission, requestCode, message)) {
            mPermissionCheckRequestCode = -1;
            mPermissionCheckOperationCode = -1;
            mPermissionCheckCallback = null;
            callback.permissionCheckCallback(requestCode, operation, true);
        }
    }

    /**
     * The rationale offers only a confirm button; the system request is made only when the user
     * taps it.
     */
    private void showPermissionRationalDialog(final String permission, final int requestCode, int message) {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.permission_needed_title)
				.setMessage(message)
				.setPositiveButton(
						android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Prompt the user once explanation has been shown
								requestPermissions(
										new String[]{permission},
										requestCode);
							}
						}
				)
				.show();
	}

	/**
	 * Resumes only when the code matches the pending request and the single result is granted.
	 * Pending state is cleared before the callback runs, so the callback can start a new check.
	 * Other results leave the state as it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (   requestCode == mPermissionCheckRequestCode
            && grantResults.length == 1
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            mPermissionCheckRequestCode = -1;
            int operationCode = mPermissionCheckOperationCode;
            mPermissionCheckOperationCode = -1;
            IPermissionCheckCallback callback = mPermissionCheckCallback;
            mPermissionCheckCallback = null;

			callback.permissionCheckCallback(requestCode, operationCode, true);
		}
	}

	/**
	 * A success shows a toast. After an upload, the Drive file id is stored on the track and saved
	 * off the UI thread. Resolvable errors stay silent, and every other status shows an error
	 * toast.
	 */
	@Override
	public void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults result) {

        if(result.status == DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_SUCCESS) {
            Toast.makeText(mActivity,
                    getString(R.string.google_drive_success),
                    Toast.LENGTH_SHORT).show();
            if(result.action == DriveCommunicationAsyncTask.UPLOAD_ACTION) {
                // store the drive id of the uploaded track
                if (mTrack != null && result.driveFile != null) {
                    this.mTrack.setDriveId(result.driveFile.getId());

                    /* run the update off the UI thread */
                    AsyncTask.execute(new Runnable() {
                        public void run() {
                            DetailsPagerFragment.getTrack(DetailsPagerFragment.this).update();
                        }
                    });
                }
            }
        } else if (result.status != DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
            Toast.makeText(mActivity,
                    getString(R.string.google_drive_unknown_error),
                    Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Refreshes data from the activity on every resume. With legacy external storage, write
	 * permission is required first and permissionCheckCallback then runs showContent; with
	 * app-specific storage the content is shown at once.
	 */
	@Override
	public void onResume() {
        super.onResume();
        getTrackDataViaCallback();

        if(!TrackMyTrip.useAppSpecificStorage()) {
            // we need read and write access to the external memory to load track, waypoint and image resources
            executeOperationWithPermissionCheck(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_WRITE_EXTERNAL_STORAGE,
                    OPERATION_CODE_SHOW_CONTENT, R.string.permission_write_external_sd,
                    this
            );
        } else {
            this.showContent();
        }
    }

}
