/*
 * Shows the stored tracks in a RecyclerView and lets the user sort, select, delete, export, map
 * and import them. readTracks loads every row from the track content provider, and sortTracks
 * orders it by the index picked in a spinner that is added to the host toolbar. The adapter and
 * the action mode report row selection back through the IListView methods, and mListItems keeps
 * the selected state by track id across reloads. Imports come either from the system document
 * picker, through a launcher registered in onAttach, or from Drive downloads, which share counters
 * between onDriveAcyncActionFinished and imported. onResume adds the receiver, the context menu
 * and the spinner, and onPause removes them again.
 */
package com.garlenix.android.tmt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.actionmode.TrackListViewActionMode;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.MapsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.apapter.ToolbarSpinnerAdapter;
import com.garlenix.android.tmt.apapter.TrackViewDataAdapter;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.content.contract.TrackContract;
import com.garlenix.android.tmt.databinding.FragmentTracksBinding;
import com.garlenix.android.tmt.dialog.RemoveAdsDialog;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask;
import com.garlenix.android.tmt.drive.IDriveAsyncConnectorCallback;
import com.garlenix.android.tmt.drive.IImportedCallback;
import com.garlenix.android.tmt.file.explorer.FileChooser;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.file.export.MultiTrackExporter;
import com.garlenix.android.tmt.file.importer.TrackImportTask;
import com.garlenix.android.tmt.file.importer.TrackImporter;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.KeyValue;
import com.garlenix.android.tmt.utils.PermissionChecker;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The action mode built in initRecyclerView receives this fragment as its IListView, so the
 * selection, delete, export and map calls below are driven from the action bar. The permission
 * checker calls permissionCheckCallback with the request and operation codes passed in, and Drive
 * downloads and imports report back through the two Drive callbacks.
 */
public class TracksFragment extends Fragment implements IListView, IPermissionCheckCallback, IDriveAsyncConnectorCallback, IImportedCallback {
  private static final String LOGTAG = TracksFragment.class.getSimpleName();
  private static final String LOGTAG_IMPORT = "TrackImport";

  private static final int REQUEST_CODE_TRACK_DETAILS = 1;
  private static final int REQUEST_CODE_FILE_EXPLORER = 2;
  /**
   * Each permission request code is passed together with an operation code, so a callback can tell
   * which pending operation the result is meant to resume.
   */
  private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 201;
  private static final int REQUEST_GET_ACCOUNTS = 202;

  private static final int OPERATION_CODE_IMPORT_TRACK = 1;
  private static final int OPERATION_CODE_IMPORT_DRIVE = 2;
  private static final int OPERATION_CODE_DELETE_TRACK = 3;

  /**
   * Registered in onAttach, which is before the fragment is created as the activity result API
   * requires; results are handled by the lambda there.
   */
  ActivityResultLauncher<Intent> mFileSelectionLauncher = null;

  protected List<Track> mTracks;
  /**
   * Written by the checkbox in the delete dialog and read by deleteTrack on the DeleteTask worker
   * thread; it also decides whether Track.delete removes content.
   */
  protected boolean mDeleteContent = false;

  private TrackViewDataAdapter mRecyclerViewAdapter;
  private TrackListViewActionMode mCallback;
  private Context mContext;
  private FragmentActivity mActivity;
  private TrackerStateManager mTrackerStateMgr;
  /**
   * Maps track id to selected state. It is set to null after deselectAll, a delete or an export,
   * and selectedListRow and selectAll skip it while it is null; refreshList builds a new map on
   * the next reload.
   */
  private Map<Long, Boolean> mListItems;
  private RecyclerView.LayoutManager mLayoutManager;
  private boolean mDriveSnc;

  private LocalBroadcastManager mLocalBroadcastManager;
  private ProgressDialog mProgressBar;
  /**
   * Set to upload before an export dialog and to download before Drive imports, then set back to
   * NO_ACTION when a Drive result arrives.
   */
  private int mCurrentDriveAction = DriveCommunicationAsyncTask.NO_ACTION;

  /**
   * These indexes are compared directly with the toolbar spinner position, so their order has to
   * match the entries of array_tracklist_sorting.
   */
  private static final int SORT_BY_DATE = 0;
  private static final int SORT_BY_TITLE = 1;
  private static final int SORT_BY_ACTIVITY = 2;

  /**
   * Holds the file type picked in the import dialog until the Drive downloads finish; imported
   * clears it once a single import succeeds or a batch completes.
   */
  private String mImportFileType;
  /**
   * Batch bookkeeping for Drive imports: the import counter counts every result whether it
   * succeeded or failed, and an expected amount of zero means a single-file import.
   */
  private int mTrackImportedCnt = 0;
  private int mMultiTrackDownloadAmount = 0;
  private int mTrackImportFailedCnt = 0;
  /**
   * Spinner position that is passed to sortTracks; it changes together with sortByIdx.
   */
  private int selectedDropDownNavPos = 0;
  /**
   * Cleared in onPause when the spinner is taken out of the toolbar, so onResume builds it again;
   * it stays false if the toolbar was null.
   */
  private boolean mDropDownInitialized = false;

  private PermissionChecker mPermissionChecker;

  private FragmentTracksBinding binding;

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    this.mContext = activity;
    // The state manager supplies the Drive connection, the current track id, the tracking status
    // and the remove-ads flag that later methods read.
    mTrackerStateMgr = new TrackerStateManager(mContext);

    mFileSelectionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
      // A cancelled picker returns no data Intent or no Uri, and then nothing is imported.
      if (result != null && result.getData() != null && result.getData().getData() != null) {
        Uri file = result.getData().getData();

        try {
          // Persistable read access is taken on the Uri before the import starts; any exception is
          // printed and the import is skipped. That includes the NullPointerException that the
          // string switch in getImportType throws when the resolver reports no MIME type.
          mContext.getContentResolver().takePersistableUriPermission(file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
          triggerLocalImport(file, getContext().getContentResolver().getType(file));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.mActivity = getActivity();
    // The host has to be a TMTMainActivity; the cast, and the later toolbar casts, fail with a
    // ClassCastException for any other activity.
    this.mPermissionChecker = ((TMTMainActivity)mActivity).getPermissionChecker();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
    // Without this call the fragment would not receive onPrepareOptionsMenu and
    // onOptionsItemSelected for the import item.
    setHasOptionsMenu(true);

    // The binding is inflated with the fragment's own inflater and is not attached to the
    // container; the parent attaches the returned root view. The three view fields are cached from
    // it for later use.
    binding = FragmentTracksBinding.inflate(getLayoutInflater());
    View rootView = binding.getRoot();

    mTracksListRecyclerView = binding.tracksList;
    mMsgTxtView = binding.msgTxtView;
    mTracksAdLayout = binding.tracksViewBannerAdLayout;

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    this.mActivity = getActivity();
    initRecyclerView();
  }

  /**
   * Builds the track list, the adapter and the action mode callback once the view exists.
   * initTracks has to run first because it creates the adapter that is set on the RecyclerView and
   * passed to the action mode.
   */
  private void initRecyclerView() {
    initTracks();
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

    // Starts with every loaded track unselected.
    mListItems = createTrackItems(mTracks);

    mLayoutManager = new LinearLayoutManager(mActivity);
    mTracksListRecyclerView.setLayoutManager(mLayoutManager);
    mTracksListRecyclerView.setAdapter(mRecyclerViewAdapter);
    mCallback = new TrackListViewActionMode(mActivity, mRecyclerViewAdapter, this);

    // Hidden here; refreshList shows it again when the provider returns no tracks.
    mMsgTxtView.setVisibility(View.GONE);

    if (AdControl.showAds(mContext)) {
      initBannerAds();
    }
  }

  /**
   * Inflates the sort spinner and adds it to the activity toolbar at full size. When the toolbar
   * is null nothing is added and the flag stays false, so the next onResume tries again.
   */
  private void initDropDown() {
    Toolbar t = ((TMTMainActivity)mActivity).getToolbar();
    if (t != null) {
      Resources r = mContext.getResources();
      String[] args = r.getStringArray(R.array.array_tracklist_sorting);

      View rootView = LayoutInflater.from(mActivity).inflate(R.layout.toolbar_spinner,
          t, false);
      t.addView(rootView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter(mActivity);
      adapter.addItems(args);

      Spinner spinner = rootView.findViewById(R.id.toolbar_spinner);
      spinner.setAdapter(adapter);

      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
          // A selection equal to the current index is ignored, so picking date again while the
          // list is already sorted by date does nothing.
          if (sortByIdx != arg2) {
            selectedDropDownNavPos = arg2;
            sortByIdx = arg2;
            // The direction follows the new index: date sorts descending (newest first), title and
            // activity sort ascending. For example, picking position 1 (title) gives true.
            mSortOrderAscending = isSortOrderAscending(true);

            // Sorts the list in place and hands the same list to the adapter.
            mTracks = sortTracks(mTracks, selectedDropDownNavPos, mSortOrderAscending);
            mRecyclerViewAdapter.setItems(mTracks);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
      });

      mDropDownInitialized = true;
    }
  }

  /**
   * Sorts the given list in place and returns it, or returns null for a null list. An index with
   * no matching comparator leaves the order unchanged. Collections.sort is stable, so tracks that
   * compare equal keep their previous relative order.
   */
  private List<Track> sortTracks(List<Track> tracks, int pos, final boolean ascending) {
    Comparator<Track> comparator = null;
    if(tracks == null) {
      return null;
    }

    if (pos == SORT_BY_DATE) {
      comparator = new Comparator<Track>() {
        public int compare(Track t1, Track t2) {
          // Orders by creation time, compared as Long values.
          Long l1 = new Long(t1.getCreatedAt());
          Long l2 = new Long(t2.getCreatedAt());

          int res = l1.compareTo(l2);

          // For descending order the sign of the result is flipped: a raw result of 5 becomes -1
          // and -3 becomes 1, while ties stay 0.
          if (ascending) {
            return res;
          } else {
            if (res > 0) {
              return -1;
            } else if (res < 0) {
              return 1;
            } else {
              return 0;
            }
          }
        }
      };

    } else if (pos == SORT_BY_TITLE) {
      comparator = new Comparator<Track>() {
        public int compare(Track t1, Track t2) {
          // Case-insensitive, so "alps" and "Alps" compare equal; every title has to be non-null
          // or compareToIgnoreCase throws.
          int res = t1.getTitle().compareToIgnoreCase(t2.getTitle());

          if (ascending) {
            return res;
          } else {
            if (res > 0) {
              return -1;
            } else if (res < 0) {
              return 1;
            } else {
              return 0;
            }
          }
        }
      };
    } else if (pos == SORT_BY_ACTIVITY) {
      comparator = new Comparator<Track>() {
        public int compare(Track t1, Track t2) {
          // Activity order is always by increasing activity value, whatever ascending says.
          if (t1.getActivity() < t2.getActivity()) {
            return -1;
          } else if (t1.getActivity() > t2.getActivity()) {
            return 1;
          } else {
            return 0;
          }
        }
      };
    }

    if(comparator != null) {
      Collections.sort(tracks, comparator);
    }

    return tracks;
  }

  /**
   * With true, the direction is taken from sortByIdx: false only for date, true for title and
   * activity. With false it returns the opposite of the current direction, so a current true gives
   * false.
   */
  private boolean isSortOrderAscending(boolean useSortByIdx) {
    if (useSortByIdx) {
      return sortByIdx != SORT_BY_DATE;
    } else {
      return !mSortOrderAscending;
    }
  }

  /**
   * sortByIdx mirrors the spinner position that was last applied; mSortOrderAscending is the
   * direction last worked out for it.
   */
  private boolean mSortOrderAscending = true;
  private int sortByIdx = SORT_BY_DATE;

  /**
   * Builds the confirmation dialog for deleting the given tracks. mDeleteContent starts from the
   * checkbox's initial state and follows every toggle, so the value at the moment Delete is
   * pressed decides whether track content is removed too.
   */
  private AlertDialog createDeleteSelectedTracksAlertDialog(final List<Track> tracks) {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View inner = inflater.inflate(R.layout.delete_content_checkbox, null);
    CheckBox cb = (CheckBox)inner.findViewById(R.id.deleteContentCheckbox);
    mDeleteContent = cb.isChecked();

    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mDeleteContent = isChecked;
      }
    });

    AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
    adb.setMessage(R.string.delete_tracks_alert_dialog_message);
    adb.setView(inner);
    adb.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int which) {
        if (dialog != null) {
          dialog.dismiss();
        }

        // Resumes the deletion only when the permission result matches both the write-storage
        // request code and the delete operation code and access was granted.
        final IPermissionCheckCallback cb = new IPermissionCheckCallback() {
          @Override
          public void permissionCheckCallback(int requestCode, int operationCode, boolean permissionGranted) {
            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && operationCode == OPERATION_CODE_DELETE_TRACK && permissionGranted) {
              deleteSelectedTracks(tracks);
            }
          }
        };


        // Write permission is checked only when app-specific storage is not in use; otherwise the
        // tracks are deleted straight away.
        if (!TrackMyTrip.useAppSpecificStorage()) {
          mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  REQUEST_WRITE_EXTERNAL_STORAGE,
                  OPERATION_CODE_DELETE_TRACK,
                  R.string.permission_write_external_sd,
                  cb);
        } else {
          deleteSelectedTracks(tracks);
        }
      }
    });

    adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
      }
    });

    return adb.create();
  }

  private void initBannerAds() {
    // The Mobile Ads SDK initializes asynchronously and only logs when it has finished.
    MobileAds.initialize(getContext(),
            initializationStatus -> Log.d(LOGTAG, "Initialization for track list banner ads completed: "));
    // The banner layout is made visible only after an ad has loaded; the returned AdView is kept
    // so that onDestroyView can destroy it.
    adView = AdControl.getBannerAds(mContext, mTracksAdLayout, new AdListener() {
      @Override
      public void onAdLoaded() {
        if (mTracksAdLayout != null) {
          mTracksAdLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Creates one entry per track, all set to false; tracks that share an id end up as a single
   * entry.
   */
  private Map<Long, Boolean> createTrackItems(List<Track> tracks) {
    Map<Long, Boolean> trackItems = new HashMap<>();

    for (int i = 0; i < tracks.size(); i++) {
      Track t = tracks.get(i);
      trackItems.put(t.getId(), false);
    }

    return trackItems;
  }


  /**
   * Loads the tracks and creates the adapter. The initial sort passes false, so with the default
   * date index the newest tracks come first, the same as the order refreshList works out for date.
   */
  private void initTracks() {
    mTracks = readTracks();
    mTracks = sortTracks(mTracks, selectedDropDownNavPos, false);
    mRecyclerViewAdapter = new TrackViewDataAdapter(mContext, mTracks, this, new TrackViewDataAdapter.IViewHolderClicks() {
      // Tapping a row opens DetailsActivity for that track's id.
      @Override
      public void onTrackClick(Track track) {
        long trackId = track.getId();
        showTrackDetails(trackId);
      }

      @Override
      public void onSelected(CheckBox checkBox, Track selectedTrack) {
        // The checkbox's selected view state, not its checked state, decides whether the row is
        // added to or removed from the selection.
        if (checkBox.isSelected()) {
          selectedListRow(selectedTrack);
        } else {
          deselectedListRow(selectedTrack);
        }
      }
    });
  }
  RecyclerView mTracksListRecyclerView;
  LinearLayout mTracksAdLayout;
  private AdView adView;
  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // The adapter's stored position identifies the row that was long-pressed. Each menu item id is
    // an index into that track's operations list, which onContextItemSelected builds again, so
    // both calls have to get the list in the same order.
    int rowNum = mRecyclerViewAdapter.getPosition();
    Track t = mTracks.get(rowNum);

    menu.setHeaderTitle(t.getTitle());

    List<KeyValue> operations = t.getOperations(v.getContext());

    int idx = 0;
    for (KeyValue kv : operations) {
      // Group 0, with the item id and the sort order both equal to the list index, so the menu
      // shows the operations in list order.
      menu.add(0, idx, idx, (String) kv.getValue());
      idx++;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the index assigned in onCreateContextMenu and is used to look up the
    // operation key below.
    int singlePos = item.getItemId();

    int rowNum = mRecyclerViewAdapter.getPosition();
    Track t = mTracks.get(rowNum);
    List<KeyValue> operations = t.getOperations(mContext);
    String key = operations.get(singlePos).getKey();
    if (key.equals("edit")) {
      Intent intent = new Intent(mContext, DetailsActivity.class);
      intent.putExtra("TRACK_ID", t.getId());
      mActivity.startActivity(intent);
    } else if (key.equals("delete_track")) {
      // A single track is wrapped in a list so the multi-track delete dialog can be reused.
      List<Track> tracks = new ArrayList<>();
      tracks.add(t);

      try {
        createDeleteSelectedTracksAlertDialog(tracks).show();
      } catch (Exception e) {
        Log.e(LOGTAG, "Exception occurred when opening delete selected tracks dialog");
      }
    } else if (key.equals("export")) {
      // Marks an upload as under way before the export dialog opens; the dialog's results come
      // back to this fragment as the Drive callback.
      mCurrentDriveAction = DriveCommunicationAsyncTask.UPLOAD_ACTION;
      Exporter.ExportData data = new Exporter.ExportData();
      data.tracks = new ArrayList<>();
      data.tracks.add(t);
      data.isOptimized = false;

      try {
        Exporter.showExportTrackDialog(mActivity, null, data, this, mPermissionChecker);
      } catch (Exception e) {
        Log.e(LOGTAG, "Exception occurred when opening export track dialog");
      }
    }

    // Returns true for every item, so the context menu selection is consumed even when the key
    // matches none of the three branches.
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The import item is shown whenever this fragment prepares the menu; onResume and onPause
    // invalidate the menu so it is prepared again.
    MenuItem importItem = menu.findItem(R.id.importTrack);
    if(importItem != null) {
      importItem.setVisible(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if(menuItem.getItemId() == R.id.importTrack) {
      // When write permission is needed, the import dialog opens later from
      // permissionCheckCallback once the import-track operation has been granted.
      if (!TrackMyTrip.useAppSpecificStorage()) {
        mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_WRITE_EXTERNAL_STORAGE,
                OPERATION_CODE_IMPORT_TRACK,
                R.string.permission_write_external_sd,
                this);
      } else {
        showImportDialog();
      }
    }

    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause keeps the import receiver active only while
    // the fragment is resumed.
    initImportReceiver();

    registerForContextMenu(mTracksListRecyclerView);

    // onPause removed the spinner, so it is added back here on each resume.
    if(!mDropDownInitialized) {
      initDropDown();
    }

    mDriveSnc = mTrackerStateMgr.getConnectedToDrive();
    // Reloads the tracks from the provider on every resume, keeping any existing selections.
    refreshList();
    mActivity.invalidateOptionsMenu();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Removes the view with id toolbar_spinnerContainer from the toolbar and clears the flag, so
    // the spinner is not added twice on the next resume.
    Toolbar t = ((TMTMainActivity)mActivity).getToolbar();
    t.removeView(t.findViewById(R.id.toolbar_spinnerContainer));
    mDropDownInitialized = false;

    mActivity.invalidateOptionsMenu();

    if (mImportReceiver != null) {
      mLocalBroadcastManager.unregisterReceiver(mImportReceiver);
    }

    unregisterForContextMenu(mTracksListRecyclerView);

    // When the state manager asks for it, the remove-ads dialog is posted to run 1000 ms later on
    // this thread's looper with a transparent window background; a failure to show it is only
    // logged.
    if (mTrackerStateMgr.getShowRemoveAdsDialog()) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {
          Dialog d = new RemoveAdsDialog(mActivity);
          d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
          try {
            d.show();
          } catch (Exception e) {
            Log.e(LOGTAG, "Exception occurred when opening remove ads dialog");
          }
        }
      }, 1000);
    }
  }

  @Override
  public void onDestroyView() {
    // The banner ad is destroyed together with the view, and the reference is dropped so a new
    // view builds a new one.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
    super.onDestroyView();
  }

  /**
   * Reloads and sorts the tracks on the UI thread and gives them to the adapter. It then rebuilds
   * the selection map: only ids that are still present and were marked true carry over. For
   * example, with 4 and 7 selected and track 7 deleted, the new map has 4 true and everything else
   * false. An empty result hides the list and shows the no-tracks message.
   */
  private void refreshList() {
    mActivity.runOnUiThread(new Runnable() {
      public void run() {
        mTracks = readTracks();
        mTracks = sortTracks(mTracks, selectedDropDownNavPos, isSortOrderAscending(true));

        mRecyclerViewAdapter.setItems(mTracks);

        Map<Long, Boolean> newListItems = createTrackItems(mTracks);

        if(mListItems != null) {
          for (int i = 0; i < mTracks.size(); i++) {
            Track t = mTracks.get(i);
            long trackId = t.getId();

            if (mListItems.get(trackId) != null) {
              boolean selected = mListItems.get(trackId).booleanValue();
              if (selected) {
                newListItems.put(trackId, true);
              }
            }
          }

          // The old map is emptied only after its selections have been copied into the new one.
          mListItems.clear();
        }

        mListItems = newListItems;

        if (mTracks.size() == 0) {
          mTracksListRecyclerView.setVisibility(View.GONE);
          showTextMessage(mContext.getResources().getString(R.string.tracklist_no_tracks_available));
        } else {
          mMsgTxtView.setVisibility(View.GONE);
          mTracksListRecyclerView.setVisibility(View.VISIBLE);
        }

        mActivity.invalidateOptionsMenu();
      }
    });
  }

  @Override
  public void selectedListRow(Object track) {
    Track t = (Track) track;
    if(mListItems != null) {
      mListItems.put(t.getId(), true);
    }

    mRecyclerViewAdapter.setSelectedListItem(track, true);

    if (mCallback != null) {
      Toolbar t1 = ((TMTMainActivity)mActivity).getToolbar();
      if(t1 != null) {
        if (!mCallback.isActionModeActive()) {
          t1.startActionMode(mCallback);
        }
      }
      mCallback.refreshActionModeText();
    }
  }

  @Override
  public void deselectedListRow(Object track) {
    Track t = (Track) track;
    if(mListItems != null) {
      mListItems.put(t.getId(), false);
    }

    mRecyclerViewAdapter.setSelectedListItem(track, false);

    if (mCallback != null) {
      mCallback.refreshActionModeText();
    }
  }

  @Override
  public void deselectAll() {
    if(mListItems != null) {
      mListItems.clear();
      mListItems = null;
    }
  }

  @Override
  public void selectAll() {
    if(mListItems != null) {
      for (Track t : mTracks) {
        mListItems.put(t.getId(), true);
      }
    }
  }

  @Override
  public int deleteSelected(List<Object> trackList) {
    List<Track> tracks = new ArrayList<>();
    int idx = 0;
    for (Object ot : trackList) {
      Track t = (Track)ot;
      tracks.add(t);
      idx++;
    }

    if(mListItems != null) {
      mListItems.clear();
      mListItems = null;
    }

    try {
      createDeleteSelectedTracksAlertDialog(tracks).show();
    } catch (Exception e) {
      Log.e(LOGTAG, "Exception occurred when opening delete selected tracks dialog");
    }
    return idx;
  }

  protected void deleteSelectedTracks(List<Track> tracks) {
    // Runs on the shared thread pool, so several deletions can run at the same time.
    new DeleteTask(mContext, tracks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Converts the selection to tracks, drops the selection map, starts the export and ends the
   * action mode; it returns how many tracks were passed in.
   */
  private int doExport(List<Object> trackList) {
    List<Track> tracks = new ArrayList<Track>();
    int idx = 0;
    for (Object ot : trackList) {
      Track t = (Track)ot;
      tracks.add(t);
      idx++;
    }

    if(mListItems != null) {
      mListItems.clear();
      mListItems = null;
    }

    exportSelectedTracks(tracks);
    mCallback.finishActionMode();
    return idx;
  }

  @Override
  public int exportSelected(List<Object> trackList) {
    return doExport(trackList);
  }

  protected void exportSelectedTracks(List<Track> tracks) {
    MultiTrackExporter mte = new MultiTrackExporter(mActivity, mPermissionChecker);
    mte.exportTracksTracks(tracks);
  }

  @Override
  public int importSelected(List<Object> trackList) {
    // Importing a selection does nothing here and reports 0.
    return 0;
  }

  @Override
  public int showSelected(List<Object> trackList) {
    Log.d(LOGTAG, "Show selected " + trackList.size() + " tracks on map");
    showOnMap(trackList);
    return 0;
  }

  /**
   * Ends the action mode first, then passes the selected ids, in list order, to MapsActivity as a
   * long array under the key MapsActivity$TrackIdList.
   */
  private void showOnMap(List<Object> trackList) {
    mCallback.finishActionMode();

    long[] trackIdArray = new long[trackList.size()];
    for (int i = 0; i < trackList.size(); i++) {
      Track t = (Track)trackList.get(i);
      trackIdArray[i] = t.getId();
    }

    Intent intent = new Intent(mActivity, MapsActivity.class);
    Bundle b = new Bundle();
    b.putLongArray("MapsActivity$TrackIdList", trackIdArray);
    intent.putExtras(b);
    startActivity(intent);
  }

  TextView mMsgTxtView;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results from the Drive file chooser started in showImportDialog are handled; other
    // sources are ignored and other request codes go to the superclass.
    switch (requestCode) {
      case REQUEST_CODE_FILE_EXPLORER:
        if (resultCode == Activity.RESULT_OK) {
          String src = data.getStringExtra(FileChooser.INTENPARAM_SOURCE);
          if (src.equals(FileChooser.SOURCE_GOOGLE_DRIVE)) {
            String fileId = data.getStringExtra(FileChooser.INTENPARAM_DRIVEID);
            mImportFileType = data.getStringExtra(FileChooser.INTENPARAM_FILE_TYPE);
            List<String> fileIds = data.getStringArrayListExtra(FileChooser.INTENPARAM_DRIVEIDS);
            String selectedAccount = mTrackerStateMgr.getDriveAccount();

            // The counters are reset before any download starts, because every Drive result is
            // counted in imported.
            mCurrentDriveAction = DriveCommunicationAsyncTask.DOWNLOAD_ACTION;
            mTrackImportedCnt = 0;
            mTrackImportFailedCnt = 0;

            // A single file id takes precedence over the id list. This path relies on
            // mMultiTrackDownloadAmount being zero, which imported restores whenever a batch
            // completes.
            if(fileId != null) {
              // single track import
              DriveCommunicationAsyncTask asyncDriveTask = new DriveCommunicationAsyncTask(mActivity, true, selectedAccount, fileId, this);
              asyncDriveTask.execute();
            } else if(fileIds != null) {
              // multi track import
              mMultiTrackDownloadAmount = fileIds.size();

              initProgressBar();
              if (mProgressBar != null) {
                String cmsg = mActivity.getResources().getString(R.string.import_tracks_drive_download);
                mProgressBar.setMessage(cmsg);
                mProgressBar.setProgress(0);
                mProgressBar.setMax(mMultiTrackDownloadAmount);
                mProgressBar.show();
              }

              for(String singleFileId : fileIds) {
                DriveCommunicationAsyncTask asyncDriveTask = new DriveCommunicationAsyncTask(mActivity, false, selectedAccount, singleFileId, this);
                asyncDriveTask.execute();

                Log.d(LOGTAG_IMPORT, "Started async download of file " + singleFileId + " from Google Drive");
              }
            }
          }
        }

        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }

  }

  /**
   * A cancelable dialog with a horizontal bar, filled in by the multi-file import path.
   */
  private void initProgressBar() {
    mProgressBar = new ProgressDialog(mActivity);
    mProgressBar.setCancelable(true);
    mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  }

  @Override
  public void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults result) {
    if (result.status == DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_SUCCESS) {
      mCurrentDriveAction = DriveCommunicationAsyncTask.NO_ACTION;
      if (result.action != DriveCommunicationAsyncTask.DOWNLOAD_ACTION) {
        return;
      }
      com.google.api.services.drive.model.File driveFile = result.driveFile;

      if (driveFile != null) {
        InputStream is = result.fileInputStream;
        TrackImporter ti = new TrackImporter(mContext);

        Log.d(LOGTAG_IMPORT, "Drive File  " + driveFile.getId() + " downloaded from Google Drive -> starting import");
        // UI updates are requested from the importer only for a single-file import; a batch
        // reports its progress through the dialog instead.
        boolean updateUi = mMultiTrackDownloadAmount == 0;
        // While no import of the batch has reported back yet, the dialog message switches from
        // downloading to importing.
        if (mMultiTrackDownloadAmount > 0  && mTrackImportedCnt == 0) {
          String cmsg = mActivity.getResources().getString(R.string.import_tracks_importing);
          mProgressBar.setMessage(cmsg);
        }
        ti.importTrack(driveFile, is, mImportFileType, this, updateUi);
        return;
      }
    } else if (result.status == DriveCommunicationAsyncTask.DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
      if (mMultiTrackDownloadAmount > 0) {
        imported(false, null);
      }
      return;
    }

    // unsuccessful result or missing downloaded file
    mCurrentDriveAction = DriveCommunicationAsyncTask.NO_ACTION;
    showToast(mContext.getResources().getString(R.string.google_drive_unknown_error));
    if (mMultiTrackDownloadAmount > 0) {
      imported(false, null);
    }
  }

  @Override
  public void imported(boolean success, List<Track> tracks) {
    mTrackImportedCnt++;

    if (!success) {
      mTrackImportFailedCnt++;
    }

    Log.d(LOGTAG_IMPORT, "Track number " + mTrackImportedCnt + " imported");

    if (mMultiTrackDownloadAmount == 0 && success) {
      String message= mContext.getResources().getString(R.string.tracklistview_track_imported);
      showToast(message);
      mImportFileType = null;
    }

    if (mMultiTrackDownloadAmount == mTrackImportedCnt) {
      if (mProgressBar != null && mProgressBar.isShowing()) {
        mProgressBar.dismiss();
      }
      String message;
      if (mTrackImportFailedCnt == 0) {
        message= mContext.getResources().getString(R.string.tracklistview_track_imported);
      } else  {
        // The {0} placeholder is replaced with the number of failures; exactly one failure
        // switches to the singular message.
        message= mContext.getResources().getString(R.string.tracklistview_tracks_import_failed).replace("{0}", String.valueOf(mTrackImportFailedCnt));

        if (mTrackImportFailedCnt == 1) {
        message= mContext.getResources().getString(R.string.tracklistview_tracks_import_failed_single).replace("{0}", String.valueOf(mTrackImportFailedCnt));
      }
     }
      showToast(message);
      mTrackImportedCnt = 0;
      mMultiTrackDownloadAmount = 0;
      mTrackImportFailedCnt = 0;
      mImportFileType = null;
    } else if (mMultiTrackDownloadAmount > 0) {
      // Every result except the last one advances the bar; the last one dismisses the dialog
      // instead.
      mProgressBar.incrementProgressBy(1);
    }
  }

  /**
   * Lets the user pick an import source (local storage always, Drive only when connected) and a
   * file type. selectionList holds the two spinner positions, source first and then file type,
   * which the listeners below fill in and the OK button reads.
   */
  private void showImportDialog() {
    final Integer[] selectionList = new Integer[2];
    final List<String> destinationList = new ArrayList<>();
    destinationList.add(mActivity.getResources().getString(R.string.import_source_external_sd));

    if (mTrackerStateMgr.getConnectedToDrive()) {
      destinationList.add(mActivity.getResources().getString(R.string.import_source_drive));
    }

    final List<String> fileTypeList = Exporter.getSupportedTrackFileTypes();

    AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
    adb.setTitle(mActivity.getResources().getString(R.string.import_dialog_title));
    adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // The chosen source is identified by comparing its display string with the localized
        // resource strings.
        final String destination = destinationList.get(selectionList[0]);
        final String fileType = fileTypeList.get(selectionList[1]);

        final IPermissionCheckCallback cb = new IPermissionCheckCallback() {
          @Override
          public void permissionCheckCallback(int requestCode, int operationCode, boolean permissionGranted) {
            if (requestCode == REQUEST_GET_ACCOUNTS && operationCode == OPERATION_CODE_IMPORT_DRIVE && permissionGranted) {
              Intent intent = new Intent(mContext, FileChooser.class);
              intent.putExtra(FileChooser.INTENPARAM_FILE_TYPE, fileType);
              intent.putExtra(FileChooser.INTENPARAM_SOURCE, FileChooser.SOURCE_GOOGLE_DRIVE);
              startActivityForResult(intent, REQUEST_CODE_FILE_EXPLORER);
            }
          }
        };

        // Drive needs GET_ACCOUNTS; once granted, FileChooser opens with the chosen file type and
        // its result comes back in onActivityResult under REQUEST_CODE_FILE_EXPLORER.
        if (destination.equals(mActivity.getResources().getString(R.string.import_source_drive))) {
          if (dialog != null) {
            dialog.dismiss();
          }
          mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.GET_ACCOUNTS,
                  REQUEST_GET_ACCOUNTS,
                  OPERATION_CODE_IMPORT_DRIVE,
                  R.string.permission_get_accounts,
                  cb);
        } else if (destination.equals(mActivity.getResources().getString(R.string.import_source_external_sd))) {
          if (dialog != null) {
            dialog.dismiss();
          }
          // The local path ignores the selected file type; getImportType later works out the type
          // from the picked file's MIME type or its extension.
          selectFileForImport(null);
        }
      }
    });

    LayoutInflater inflater = LayoutInflater.from(mContext);
    View inner = inflater.inflate(R.layout.dialog_track_export_import, null);

    TextView tv = (TextView)inner.findViewById(R.id.exportDestinationText);
    tv.setText(mActivity.getResources().getString(R.string.import_source));
    final Spinner s = (Spinner)inner.findViewById(R.id.exportDestinationSpinner);

    final TextView etv = (TextView)inner.findViewById(R.id.exportFileTypeText);
    etv.setText(mActivity.getResources().getString(R.string.file_format));
    final Spinner fs = (Spinner)inner.findViewById(R.id.fileTypeSpinner);

    adb.setView(inner);
    // Not cancelable, so only the two buttons close the dialog.
    adb.setCancelable(false);

    try {
      adb.show();
    } catch (Exception e) {
      Log.e(LOGTAG, "Exception occurred when opening import dialog");
    }

    // The spinners live in the inflated view, so setting their adapters after show still fills the
    // visible dialog.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, destinationList);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    s.setAdapter(dataAdapter);
    s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectionList[0] = position;

        String selectedDest = destinationList.get(position);

        // The file-type row is hidden for the local source, because there the type comes from the
        // file itself.
        if (selectedDest.equals(mActivity.getResources().getString(R.string.import_source_external_sd))) {
          etv.setVisibility(View.GONE);
          fs.setVisibility(View.GONE);
        } else {
          etv.setVisibility(View.VISIBLE);
          fs.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        selectionList[0] = 0;
      }
    });

    ArrayAdapter<String> fileTypeDataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, fileTypeList);
    fileTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    fs.setAdapter(fileTypeDataAdapter);
    fs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectionList[1] = position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        selectionList[1] = 0;
      }
    });
  }

  /**
   * Opens the system document picker for any openable file, narrowed by Exporter.mimeTypes; the
   * initial Uri passed in may be null. The picked Uri reaches the launcher callback registered in
   * onAttach.
   */
  private void selectFileForImport(Uri intialUri) {
    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    i.putExtra(Intent.EXTRA_MIME_TYPES, Exporter.mimeTypes);
    i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, intialUri);

    mFileSelectionLauncher.launch(i);
  }


  /**
   * Turns the MIME type or the file name into an import type. An unknown type shows a
   * not-supported toast, and an exception from the importer shows the import-error toast.
   */
  private void triggerLocalImport(Uri uri, String type) {
    String importType = getImportType(uri, type);

    if (!importType.equals("UNKNOWN")) {
      TrackImporter ti = new TrackImporter(mContext);
      try {
        ti.importTrack(uri, importType);
      } catch (Exception e) {
        Toast.makeText(mContext, getString(R.string.import_track_import_error), Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(mContext, getString(R.string.import_error_filetype_not_supported), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * For content Uris, the file name is the provider's display name. Otherwise, or when no row is
   * returned, it falls back to the last path segment, so a path of /docs/trip.gpx gives trip.gpx.
   */
  public String getFileName(Uri uri) {
    String result = null;
    if (uri.getScheme().equals("content")) {
      Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
      try {
        // The cursor is closed in the finally block whether or not a row was read.
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    if (result == null) {
      result = uri.getPath();
      int cut = result.lastIndexOf('/');
      if (cut != -1) {
        result = result.substring(cut + 1);
      }
    }
    return result;
  }

  /**
   * Known GPX, KML and KMZ MIME types are mapped directly. Any other type falls back to the file
   * extension in upper case, matched against TrackImporter.SupportedTypes: "ride.gpx" sent as a
   * generic type gives "GPX". A name without a dot is used whole, since lastIndexOf returns -1 and
   * the substring starts at 0.
   */
  private String getImportType(Uri uri, String type) {
    switch(type) {
      case "application/gpx":
      case "application/gpx+xml":
        return "GPX";

      case "application/vnd.google-earth.kml+xml":
        return "KML";

      case "application/vnd.google-earth.kmz":
        return "KMZ";

      default:
        String fileName = getFileName(uri);
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();

        for (String iType : TrackImporter.SupportedTypes) {
          if (ext.equals(iType)) {
            return iType;
          }
        }

        return "UNKNOWN";
    }
  }

  /**
   * Any track other than the current one can be deleted. The current track is blocked only while
   * the tracking status equals one of the two values checked below.
   */
  private boolean isDeletable(Track t) {
    int trackState = mTrackerStateMgr.getTrackingStatus();
    long currentTrackId = mTrackerStateMgr.getCurrentTrackId();

    if (currentTrackId != t.getId()) {
      return true;
    }

    if (trackState == 1003 || trackState == 1001) {
      return false;
    }

    return true;
  }

  /**
   * Runs on the DeleteTask worker thread with notifications off. When content deletion is on, it
   * first removes the track's folder and photo folder and media-scans the removed photo path. It
   * clears the current-track state if this track was current, and only then deletes the track
   * record.
   */
  private boolean deleteTrack(Track t, boolean showNotifications) {
    if (isDeletable(t)) {
      if (mDeleteContent) {
        File tfile = TrackMyTrip.getTrackFolder(mActivity, t.getId());
        if(tfile.exists()) {
          FileSystemUtils.deleteFolder(tfile);
        }

        File photoFolder = TrackMyTrip.getTrackPhotosFolder(t.getId());
        if (photoFolder.exists()) {
          FileSystemUtils.deleteFolder(photoFolder);
          TrackMyTrip.mediaScanFile(photoFolder.getAbsolutePath());
        }
      }

      // Resets the current track id to 0 and hides the track, so that no state is left pointing at
      // the deleted id.
      if (t.getId() == mTrackerStateMgr.getCurrentTrackId()) {
        mTrackerStateMgr.saveCurrentTrackedId(0);
        mTrackerStateMgr.setShowTrack(false);
      }

      t.delete(mDeleteContent);

      if(showNotifications) {
        String message = mContext.getResources().getString(R.string.trackdetails_track_deleted);
        showToast(message);
      }

      return true;
    } else {
      if(showNotifications) {
        String message = mContext.getResources().getString(R.string.tracks_track_delete_current);
        showToast(message);
      }
      return false;
    }
  }

  private void showTextMessage(String msg) {
    mMsgTxtView.setText(msg);
    mMsgTxtView.setVisibility(View.VISIBLE);
  }

  /**
   * Queries every track with no projection, selection or sort order, so callers must sort the
   * result themselves; the cursor is closed after the tracks are built.
   */
  private List<Track> readTracks() {
    ContentResolver resolver = mContext.getContentResolver();

    Cursor cursor = resolver.query(TrackContract.TrackEntry.CONTENT_URI,
        null,
        null,
        null,
        null);

    List<Track> tracks = Track.buildTracksFromCursor(cursor, mContext, false);
    if (cursor != null) {
      cursor.close();
    }

    return tracks;
  }

  private void showTrackDetails(long trackId) {
    Intent intent = new Intent(mContext, DetailsActivity.class);
    intent.putExtra("TRACK_ID", trackId);
    startActivity(intent);
  }

  private void showToast(String message) {
    Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Deletes tracks off the UI thread. onPreExecute shows a progress dialog, doInBackground deletes
   * the tracks one by one and publishes status text, and onPostExecute ends the action mode, shows
   * the deleted count and reloads the list.
   */
  private class DeleteTask extends  AsyncTask<Void, String, Integer> {
    private ProgressDialog dialog;
    private Context c;
    List<Track> tracks;

    public DeleteTask(Context c, List<Track> tracks) {
      this.c = c;
      this.tracks = tracks;
    }

    @Override
    protected Integer doInBackground(Void... params) {
      publishProgress(c.getResources().getString(R.string.deleting));
      // The counter starts at 1 and grows for each track actually deleted, so the count returned
      // at the end is one less. For example, 3 tracks of which 2 are deletable give 3, and 2 is
      // returned.
      int success = 1;

      for (Track track : tracks) {
        String tmp = c.getResources().getString(R.string.tracklistview_dialog_delete).replace("{0}", String.valueOf(success));
        publishProgress(tmp);

        if (deleteTrack(track, false)) {
          success++;
        }
      }

      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }

      return Integer.valueOf(success-1);
    }

    @Override
    protected void onPreExecute() {
      this.dialog = new ProgressDialog(c);
      this.dialog.setMessage(c.getResources().getString(R.string.start_deleting));

      try {
        this.dialog.show();
      } catch (Exception e) {
        Log.e(LOGTAG, "Exception occurred when opening progress dialog");
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      mCallback.finishActionMode();
      String cmsg = c.getResources().getString(R.string.tracklistview_tracks_deleted).replace("{0}", String.valueOf(result.intValue()));
      showToast(cmsg);
      refreshList();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      // Each publishProgress call passes exactly one string, which replaces the dialog message.
      dialog.setMessage(progress[0]);
    }
  }

  /**
   * Reloads the list whenever an IMPORT_FINISHED broadcast arrives.
   */
  private BroadcastReceiver mImportReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if(action.equals(TrackImportTask.IMPORT_FINISHED)) {
        refreshList();
      } else if(action.equals(TrackImportTask.IMPORT_FAILED)) {
        // failed imports are not handled here
      }
    }
  };

  /**
   * The receiver is registered with an IMPORT_FINISHED filter on the local broadcast manager,
   * which initRecyclerView sets up before the first onResume.
   */
  private void initImportReceiver() {
    if(mImportReceiver != null) {
      IntentFilter intentFilter = new IntentFilter(TrackImportTask.IMPORT_FINISHED);
      mLocalBroadcastManager.registerReceiver(mImportReceiver, intentFilter);
    }
  }

  @Override
  public void permissionCheckCallback(int requestCode, int operationCode, boolean permissionGranted) {
    if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && operationCode == OPERATION_CODE_IMPORT_TRACK && permissionGranted) {
        showImportDialog();
    }
  }
}
