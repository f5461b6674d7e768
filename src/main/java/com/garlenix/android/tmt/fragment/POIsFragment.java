/*
 * Shows points of interest in a RecyclerView, either every stored waypoint or, when mTrack is set,
 * that track's waypoints, sorted by date, title or distance through a spinner added to the
 * activity toolbar. onAttach keeps the context, onViewCreated runs init to load, sort and bind the
 * list, and onResume adds the spinner, registers the context menu and reloads through refreshList;
 * onPause removes the spinner again. Row selection is kept in mListItems, keyed by waypoint id,
 * alongside the adapter and the POIViewActionMode callback. Deleting goes from a confirmation
 * dialog, through an optional storage permission check, to DeleteTask, which reloads the list when
 * done.
 */
package com.garlenix.android.tmt.fragment;

import android.util.Log;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.actionmode.POIViewActionMode;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.apapter.POIViewDataAdapter;
import com.garlenix.android.tmt.apapter.ToolbarSpinnerAdapter;
import com.garlenix.android.tmt.api.IListView;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.databinding.FragmentPoisBinding;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.KeyValue;
import com.garlenix.android.tmt.utils.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POIsFragment extends Fragment implements IListView {
	private static final String LOGTAG = "POIsFragment";
	private static final int MSG_NEW_LOCATION = 0;
	/**
	 * Passed to the permission checker with REQUEST_WRITE_EXTERNAL_STORAGE and checked again in
	 * its callback, so only the matching request triggers a delete.
	 */
	private static final int OPERATION_CODE_DELETE_POI = 1;
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 701;
	/**
	 * Spinner positions are stored directly as these indices, so the order of
	 * R.array.array_poilist_sorting must match 0 = date, 1 = title, 2 = distance.
	 */
	private static final int SORT_BY_DATE = 0;
	private static final int SORT_BY_TITLE = 1;
	private static final int SORT_BY_DISTANCE = 2;
	RecyclerView mPOIListView;
	TextView mMsgTxtView;
	LinearLayout mPOIViewLayout, mPOIsAdLayout;
    private FragmentPoisBinding binding;
	private AdView adView = null;
	private Context mContext;
	/**
	 * Maps waypoint id to its checked state. It is set to null by deleteSelected and deselectAll
	 * and rebuilt by refreshList; while null, selection calls skip it.
	 */
	private Map<Long,Boolean> mListItems;
	private Handler mHandler;
	private POIViewDataAdapter mRecyclerViewAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private FragmentActivity mActivity;
	private POIViewActionMode mCallback;
	private List<WayPoint> mPOIs;
	private TrackerStateManager mTrackerStateMgr;
	private Location mCurrentLocation;
	private Track mTrack;
	private PermissionChecker mPermissionChecker;
	/**
	 * Current sort criterion, compared with the spinner position so that re-selecting the same
	 * entry does not sort again.
	 */
	private int sortByIdx = SORT_BY_DATE;

	//default sort order
	private boolean mSortOrderAscending = true;

	private int selectedDropDownNavPos = 0;
	/**
	 * Stops onResume from adding a second spinner; onPause clears it after removing the spinner.
	 */
	private boolean mDropDownInitialized = false;

	/**
	 * Adapter callbacks: a row tap opens the details screen, and the checkbox's isSelected state
	 * decides between selecting and deselecting the row.
	 */
	private POIViewDataAdapter.IViewHolderClicks clickListener = new POIViewDataAdapter.IViewHolderClicks() {
		@Override
		public void onPOIClick(WayPoint p) {
			showPOIDetails(p);
		}

		@Override 
		public void onSelected(CheckBox checkBox, WayPoint p) {        
			if(checkBox.isSelected()) {
				selectedListRow(p);
			} else {
				deselectedListRow(p);
			}
		}

	};

	public POIsFragment() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActivity = getActivity();
		// The host must be a TMTMainActivity; any other activity makes this cast throw
		// ClassCastException.
		mPermissionChecker = ((TMTMainActivity)mActivity).getPermissionChecker();
	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		mTrackerStateMgr = new TrackerStateManager(mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        
	}

	/**
	 * Builds the menu for the row the adapter last recorded. Each item id is the index of its
	 * operation, which lets onContextItemSelected look up the same entry, provided getOperations
	 * returns the same order both times.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {        
		int index = mRecyclerViewAdapter.getPosition();
		WayPoint selectedPOI = mPOIs.get(index);
		menu.setHeaderTitle(selectedPOI.getTitle());

		int i = 0;
		List<KeyValue> operations = selectedPOI.getOperations(mContext);

		for (KeyValue operation : operations) { 
			menu.add(0, i, i, (String) operation.getValue());
			i++;
		}
	}
	

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		setHasOptionsMenu(true);

		// Caches the bound views in fields, which init and onResume use after onViewCreated.
		binding = FragmentPoisBinding.inflate(getLayoutInflater());

		View rootView = binding.getRoot();
		mPOIListView = binding.poiList;
		mPOIViewLayout = binding.poisListLayout;
		mMsgTxtView = binding.msgTxtView;
		mPOIsAdLayout = binding.poiViewBannerAdLayout;

		return rootView;
	}


	@Override
	public void onDestroyView() {
		// Destroys the banner ad created in initBannerAds before the view hierarchy is torn down.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the toolbar spinner and clears the flag, so the next onResume inflates a fresh
		// one instead of stacking a second spinner.
		View spinnerContainer = ((TMTMainActivity)mActivity).getToolbar().findViewById(R.id.toolbar_spinnerContainer);
		ViewGroup toolbar = ((TMTMainActivity)mActivity).getToolbar();
		toolbar.removeView(spinnerContainer);
		mDropDownInitialized = false;
		mActivity.invalidateOptionsMenu();
		unregisterForContextMenu(mPOIListView);
	}
	

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		init();
	}
	
	/**
	 * Relies on init having run in onViewCreated; otherwise mPOIs would still be null here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(mPOIs.size()==0){
			mPOIListView.setVisibility(View.GONE);
			showTextMessage(mContext.getResources().getString(R.string.poilist_no_pois_available));
		} else {
			mMsgTxtView.setVisibility(View.GONE);
			mPOIListView.setVisibility(View.VISIBLE);
		}

		if (!mDropDownInitialized) {
			initDropDown();
		}

		registerForContextMenu(mPOIListView);

		// runOnUiThread runs at once on the UI thread, so this reload sorts by distance with the
		// location stored before the fetch below.
		refreshList();

		mActivity.invalidateOptionsMenu();
		mCurrentLocation = LastLocationFinder.getInstance(mContext).getLastKnownLocation();
	}

	@Override
	public int deleteSelected(List<Object> itemsDeleted) {
		List<WayPoint> POIsDeleted = new ArrayList<WayPoint>();
		int numItemsDeleted = 0;

		for (Object item : itemsDeleted) {
			WayPoint wp = (WayPoint) item;
			POIsDeleted.add(wp);
			numItemsDeleted++;
		}

		if (mListItems != null) {
			mListItems.clear();
			mListItems = null;
		}

		AlertDialog alert = createDeleteSelectedPOIAlertDialog(POIsDeleted);		
		alert.show();
		return numItemsDeleted;
	}

	@Override
	public int importSelected(List<Object> itemsImported) {
		return 0;
	}
	
	@Override
	public int exportSelected(List<Object> itemsExported) {
		return 0;
	}
	
	@Override
	public int showSelected(List<Object> itemsShown) {
		//NOT SUPPORTED		
		return 0;
	}
	  
	
	@Override
	public void selectedListRow(Object item) {
		WayPoint wp = (WayPoint) item;

		if (mListItems != null) {
			mListItems.put(wp.getId(), Boolean.TRUE);
		}

		mRecyclerViewAdapter.setSelectedListItem(item, true);
		if (mCallback != null) {
			View toolbar = ((TMTMainActivity)mActivity).getToolbar();
			if (toolbar != null && !mCallback.isActionModeActive()) {
				toolbar.startActionMode(mCallback);
			}
			mCallback.refreshActionModeText();
		}
	}
	
	@Override
	public void deselectedListRow(Object item) {
		WayPoint wp = (WayPoint) item;

		if (mListItems != null) {
			mListItems.put(wp.getId(), Boolean.FALSE);
		}
		mRecyclerViewAdapter.setSelectedListItem(item, false);		

		if (mCallback != null) {
			mCallback.refreshActionModeText();
		}
	}

	@Override
	public void selectAll() {
		if (mListItems != null) {
			for(WayPoint wp : mPOIs) {
				mListItems.put(wp.getId(), Boolean.TRUE);
			}
		}		
	};
	
	@Override  
	public void deselectAll() {
		if (mListItems != null) {
			mListItems.clear();
			mListItems = null;
		}
		View toolbar = ((TMTMainActivity)mActivity).getToolbar();
		if(toolbar != null){
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int selectedOption = item.getItemId();

		int index = mRecyclerViewAdapter.getPosition();
		WayPoint selectedPOI = mPOIs.get(index);
		List<KeyValue> operations = selectedPOI.getOperations(mContext);
		KeyValue kv = operations.get(selectedOption);
		final String operation = kv.getKey();
		if(operation.equals("edit")){
			//EDIT POI
			Intent toDetailsIntent = new Intent(mContext, DetailsActivity.class);
			toDetailsIntent.putExtra("POI_ID", selectedPOI.getId());
			mActivity.startActivity(toDetailsIntent);
		} else if(operation.equals("delete")){
			List<WayPoint> itemsDeleted = new ArrayList<WayPoint>();
			itemsDeleted.add(selectedPOI);
			AlertDialog alert = createDeleteSelectedPOIAlertDialog(itemsDeleted);
			alert.show();
		}

		return true;
	}


	/**
	 * Picks the data source, sorts it with the direction that fits the criterion, and builds the
	 * adapter before initRecyclerView attaches it.
	 */
	private void init(){
		if (mTrack == null)
			mPOIs = WayPoint.getWaypointsOrderedByDate(true, mContext);
		else
			mPOIs = mTrack.getWaypoints();

		mPOIs = sortPOIs(mPOIs, selectedDropDownNavPos, isSortOrderAscending(true));
        
        mRecyclerViewAdapter = new POIViewDataAdapter( mContext, mPOIs, this, clickListener);
        
        mCurrentLocation = LastLocationFinder.getInstance(mContext).getLastKnownLocation();

        initRecyclerView();
	}

	private void initBannerAds() {
		MobileAds.initialize(getContext(), initializationStatus -> Log.d(LOGTAG, "Initialization for track list banner ads completed: "));

		// The ad layout is only made visible once an ad has actually loaded.
		adView = AdControl.getBannerAds(mContext, mPOIsAdLayout, new AdListener() {
			@Override
			public void onAdLoaded() {
				if(mPOIsAdLayout != null ){
					mPOIsAdLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * mCallback is created here, so selection callbacks before this point find it null and skip
	 * the action mode.
	 */
	private void initRecyclerView() {
		mLayoutManager = new LinearLayoutManager(mActivity);

		mPOIListView.setLayoutManager(mLayoutManager);
		mPOIListView.setAdapter(mRecyclerViewAdapter);
		registerForContextMenu(mPOIListView);  

		mCallback = new POIViewActionMode(mActivity, mRecyclerViewAdapter, this);
		mMsgTxtView.setVisibility(View.GONE);


		if(AdControl.showAds(mContext)){
			initBannerAds();
		}

	}

	/**
	 * If the toolbar is missing, nothing is added and the flag stays false, so the next onResume
	 * tries again.
	 */
	private void initDropDown(){
		ViewGroup toolbar = ((TMTMainActivity)mActivity).getToolbar();
		if(toolbar != null) {
			final String[] sortingOptions = mContext.getResources().getStringArray(R.array.array_poilist_sorting);
			View topLeftSpinner = LayoutInflater.from(mActivity).inflate(R.layout.toolbar_spinner, toolbar, false);
			toolbar.addView(topLeftSpinner, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			ToolbarSpinnerAdapter mNavigationAdapter = new ToolbarSpinnerAdapter(mActivity);
			mNavigationAdapter.addItems(sortingOptions);
			Spinner spinner = (Spinner) topLeftSpinner.findViewById(R.id.toolbar_spinner);
			spinner.setAdapter(mNavigationAdapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			    // an item was selected. You can retrieve the selected item using
			    // parent.getItemAtPosition(pos)
			    public void onItemSelected(AdapterView<?> parent, View view,
				       int pos, long id) {
				// A newly added spinner reports position 0 once laid out, so after a pause with
				// another criterion active, the list is sorted by date again.
				if (sortByIdx != pos) {
				    sortByIdx = pos;
				     selectedDropDownNavPos = pos;
				     mSortOrderAscending =  isSortOrderAscending(true) ;
				     mPOIs = sortPOIs(mPOIs, selectedDropDownNavPos, mSortOrderAscending);
				     mRecyclerViewAdapter.setItems(mPOIs);
				}
			    }

			    public void onNothingSelected(AdapterView<?> parent) {
			       
			    }
			});
			
			mDropDownInitialized = true;
		}
	}

	/**
	 * With true it returns the default for the criterion: date descending (newest first), title
	 * and distance ascending. With false it returns the stored flag inverted.
	 */
	private boolean isSortOrderAscending(boolean checkSortByIndex) {
		if (checkSortByIndex) {
			switch (sortByIdx) {
				case SORT_BY_DATE:
					return false;
				case SORT_BY_TITLE:
					return true;
				case SORT_BY_DISTANCE:
				default:
					return true;
			}
		} else {
			return !mSortOrderAscending;
		}
	}
        
    /**
     * Sorts the given list in place and returns that same list. An unknown index returns it
     * unsorted. Descending order flips only the sign of the comparison, e.g.
     * compareToIgnoreCase("A", "b") < 0 becomes 1, so "b" comes first.
     */
    private List<WayPoint> sortPOIs( List<WayPoint>  pois, 
    								int sortByIdx, 
    								final boolean sortOrderAscending) {
    	Comparator<WayPoint> comparator = null;
		List<WayPoint> listToOrder = pois; 

    	switch (sortByIdx) {
		case SORT_BY_DISTANCE:
			comparator = new Comparator<WayPoint>() {
				@Override
				public int compare(WayPoint p0, WayPoint p1) {
					// With no known location every pair compares equal, and since Collections.sort
					// is stable, the order is left as it was.
					if ((mCurrentLocation == null) ) {
						return 0;
					}
	
					Float d0 = p0.calcDistanceTo(mCurrentLocation);
					Float d1 = p1.calcDistanceTo(mCurrentLocation);

					int val = d0.compareTo(d1);
					if (sortOrderAscending) {
						return val;
					} else {
						if (val > 0) {
							val = -1;
						}
						else if (val < 0) {
							val = 1;
						}
						return val;
					}
				}
			};
			break;
		case SORT_BY_DATE:
			comparator = new Comparator<WayPoint>() {
				@Override
				public int compare(WayPoint p0, WayPoint p1) {
					Long date0 = Long.valueOf(p0.getCreatedAt());
					Long date1 = Long.valueOf(p1.getCreatedAt());
                
					int val = date0.compareTo(date1);
					if (sortOrderAscending) {
						return val;
					} else {
						if (val > 0) {
							val = -1;
						}
						else if (val < 0) {
							val = 1;
						}

						return val;
					}
				}
			};
			break;
		case SORT_BY_TITLE:
			comparator = new Comparator<WayPoint>() {
				@Override
				public int compare(WayPoint p0, WayPoint p1) {
					String title0 = p0.getTitle();
					String title1 = p1.getTitle();
                
					int val = title0.compareToIgnoreCase(title1);

					if (sortOrderAscending) {
						return val;
					} else {
						if (val > 0) {
							val = -1;
						}
						else if (val < 0) {
							val = 1;
						}

						return val;
					}
				}
			};
			break;
		default:
			return listToOrder;
    	}
		
    	Collections.sort(listToOrder, comparator); 
    	return listToOrder;
    }


	/**
	 * Reloads and re-sorts the waypoints, then rebuilds the selection map. Ids still present keep
	 * a TRUE mark, and ids that disappeared are dropped. For example, {5:TRUE, 7:TRUE} with
	 * reloaded ids 5 and 9 gives {5:TRUE, 9:FALSE}.
	 */
	private void refreshList() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTrack == null)
					mPOIs = WayPoint.getWaypointsOrderedByDate(true, mContext);
				else
					mPOIs = mTrack.getWaypoints();

				mPOIs = sortPOIs(mPOIs, selectedDropDownNavPos, isSortOrderAscending(true));
				mRecyclerViewAdapter.setItems(mPOIs);
			
				Map<Long,Boolean> listItems = createPOIItems(mPOIs);
				if (mListItems != null) {
					for (int cnt = 0; cnt < mPOIs.size(); cnt++) {
						WayPoint wp = mPOIs.get(cnt);
						long id = wp.getId();
					
						if (mListItems.get(id) != null) {
							if (mListItems.get(id).booleanValue() == true) {
								listItems.put(id, Boolean.TRUE);
							}
						}
					}

					mListItems.clear();
				}
				mListItems = listItems;

				if(mPOIs.size()==0){
					mPOIListView.setVisibility(View.GONE);
					showTextMessage(mContext.getResources().getString(R.string.poilist_no_pois_available));
				} else {
					mMsgTxtView.setVisibility(View.GONE);
					mPOIListView.setVisibility(View.VISIBLE);
				}
				mActivity.invalidateOptionsMenu();
			}
		});

	}
    
    /**
     * Every id starts as FALSE; waypoints sharing an id collapse into one entry.
     */
    private Map<Long,Boolean> createPOIItems(List<WayPoint> pois) {
    	Map<Long,Boolean> listItems = new HashMap<Long,Boolean>();
    	int listSize = pois.size();

    	for (int cnt = 0; cnt < listSize; cnt++) {
    		listItems.put(pois.get(cnt).getId(), Boolean.FALSE);
    	}
    	
    	return listItems;
    }
	
	private void showPOIDetails(WayPoint wp) {
		long id = wp.getId();
		Intent toDetailsIntent = new Intent(mContext, DetailsActivity.class);
		toDetailsIntent.putExtra("POI_ID", id);
		mActivity.startActivity(toDetailsIntent);
	}
	

	/**
	 * On confirm, deletes directly when app-specific storage is used. Otherwise it asks for write
	 * permission first and deletes only from the callback once the request and operation codes
	 * match and access is granted. Cancel just closes the dialog.
	 */
	private AlertDialog createDeleteSelectedPOIAlertDialog(final List<WayPoint> pois) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.delete_pois_alert_dialog_message);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//execute withPermissionCheck
							if(!TrackMyTrip.useAppSpecificStorage()){
								//CHECK PERMISSION WRITE EXTERNAL STORAGE
								class PermissionCheckCallback implements IPermissionCheckCallback {
									@Override
									public void permissionCheckCallback(
														int requestCode,
														int operationCode, 
														boolean isPermissionGranted) {
										if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && 
											operationCode == OPERATION_CODE_DELETE_POI &&
											isPermissionGranted) {
											deleteSelectedPOIs(pois);
										}

									}				
								} 
	
								PermissionCheckCallback callback = new PermissionCheckCallback();
								mPermissionChecker.executeOperationWithPermissionCheck(
																	permission.WRITE_EXTERNAL_STORAGE, 
																	REQUEST_WRITE_EXTERNAL_STORAGE, 
																	OPERATION_CODE_DELETE_POI, 
																	R.string.permission_write_external_sd, callback);
							} else {
									deleteSelectedPOIs(pois);
							}

						}
					});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});  
		return builder.create();
	}

	//DELETING POIS BACKGROUND TASK
	private class DeleteTask extends AsyncTask<Void, String, Integer> {
		/**
		 * The waypoints to delete; this and mContext shadow the fragment's fields of the same
		 * name.
		 */
		List<WayPoint> mPOIs;
		private Context mContext;
		private ProgressDialog dialog;

		public DeleteTask(Context context, final List<WayPoint> pois) {			
			mContext = context;
			mPOIs = pois;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog exists before the first
			// progress update reaches onProgressUpdate.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getResources().getString(R.string.start_deleting));
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Counts successful deletes. The progress text shows the next ordinal, so the first
			// waypoint replaces "{0}" with 1.
			int delBatchCnt = 0;
			int deletedItems = 0;
			publishProgress(mContext.getResources().getString(R.string.deleting));

			for (WayPoint wp: mPOIs) {
				String message = mContext.getResources().getString(R.string.poilistview_dialog_delete).replace("{0}", String.valueOf(delBatchCnt+1));
				publishProgress(message);			
				// deletePOI always returns true in the code shown, so the count ends up equal to
				// the list size.
				Boolean isDeleted = deletePOI(wp, false);
				if (isDeleted) {
					delBatchCnt++;
				}
			}

			if(dialog!=null && dialog.isShowing()){
			 	dialog.dismiss();
			}

			deletedItems = delBatchCnt;
			return Integer.valueOf(deletedItems);
		}

		@Override
		protected void onProgressUpdate(String... result) {
			dialog.setMessage(result[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mCallback.finishActionMode();

			View toolbar = ((TMTMainActivity)mActivity).getToolbar();
			if(toolbar != null) {
				toolbar.setVisibility(View.VISIBLE);
			}

			Toast.makeText(mContext, mContext.getResources().getString(R.string.poilistview_pois_deleted).replace("{0}", result.toString()) , Toast.LENGTH_SHORT).show();
			refreshList();

		}
	}
  
	/**
	 * Each call starts its own DeleteTask, because an AsyncTask can only be executed once.
	 */
	private void deleteSelectedPOIs(final List<WayPoint> pois) {	
		DeleteTask deleteTask;

		deleteTask = new DeleteTask(mContext, pois);
		deleteTask.execute();   
	}

	/**
	 * Deletes the waypoint, passing true to delete, and shows a toast only when asked; DeleteTask
	 * passes false to avoid one toast per item.
	 */
	private Boolean deletePOI(WayPoint wp, boolean toast) {
		if(wp!=null){
			wp.delete(true);
		}
	
		if(toast) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.poidetails_poi_deleted), Toast.LENGTH_SHORT).show();
		}
		return Boolean.valueOf(true);
	}

	/**
	 * Only shows the message view; callers hide the list themselves when it is empty.
	 */
	private void showTextMessage(String message) {    
		mMsgTxtView.setText(message);
		mMsgTxtView.setVisibility(View.VISIBLE);
	}
}
