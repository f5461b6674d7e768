/*
 * Action mode for the track list. It inflates the tracks menu and forwards select-all and clear to
 * the adapter. For delete, export and map, it passes the adapter's selected items to the list
 * view. After each selection change the title shows the selected count, and an empty selection
 * ends the mode.
 */
package com.garlenix.android.tmt.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.IActionModeCallbacks;
import com.garlenix.android.tmt.api.IListView;

public class TrackListViewActionMode extends AbstractActionMode {
	private IActionModeCallbacks mListAdapter = null;
	
	public TrackListViewActionMode(FragmentActivity activity, IActionModeCallbacks adapter, IListView listView) {
		super(activity, listView);
		mListAdapter = adapter;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.actionmode_tracks, menu);
		return super.onCreateActionMode(mode, menu);
	}

	/**
	 * Each handled item returns true, and unknown ids fall back to the base result, which is
	 * false.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean tr = super.onActionItemClicked(mode, item);
		if (item.getItemId() == R.id.actionmode_select_all) {
			selectAll();
		} else if (item.getItemId() == R.id.actionmode_deselect_all) {
			// Clearing leaves zero selected, so refreshActionModeText finishes the mode and
			// onDestroyActionMode then deselects the list view.
			clearSelection();
		} else if (item.getItemId() == R.id.actionmode_delete) {
			deleteSelected();
		} else if (item.getItemId() == R.id.actionmode_export) {
			exportSelected();
		} else if (item.getItemId() == R.id.actionmode_map) {
			// The map item hands the selection to the list view's showSelected.
			showSelected();
		} else if (item.getItemId() == R.id.actionmode_cancel) {
			finishActionMode();
		} else {
			return tr;
		}
		
		return true;
	}

	@Override
	protected void selectAll() {
		mListAdapter.selectAll();
		refreshActionModeText();
	}

	@Override
	protected void clearSelection() {
		mListAdapter.clearSelection();
		refreshActionModeText();
	}

	/**
	 * Always returns 0, because the list view's showSelected result is not used.
	 */
	@Override
	protected int showSelected() {
		getListView().showSelected(mListAdapter.getSelectedListItems());
		return 0;
	}

	@Override
	protected int deleteSelected() {
		return getListView().deleteSelected(mListAdapter.getSelectedListItems());
	}

	@Override
	protected int exportSelected() {
		return getListView().exportSelected(mListAdapter.getSelectedListItems());
	}

	@Override
	protected int importSelected() {
		// not supported for TracksListView
		return 0;
	}
	
	/**
	 * With an active mode and 3 selected items, the title becomes "3 " followed by the select
	 * string. With 0 selected, the mode is finished. Without an app context, a non-zero count
	 * leaves the title unchanged.
	 */
	public void refreshActionModeText() {
		int selectedSize = mListAdapter.getSelectedListItems().size();
		if (isActionModeActive()) {
			if (TrackMyTrip.getAppContext() != null && selectedSize > 0) {
				String text = "" + selectedSize + " " + TrackMyTrip.getAppContext().getResources().getString(R.string.actionmode_text_select);
				refreshActionModeText(text);
			} else if (selectedSize == 0) {
				finishActionMode();
			}
		}
	}
}
