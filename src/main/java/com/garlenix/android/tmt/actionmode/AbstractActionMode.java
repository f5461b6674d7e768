/*
 * Shared base for the list selection action modes. startActionMode opens a contextual bar once,
 * and each subclass menu handler acts on the selected items. Finishing or dismissing the bar
 * deselects the list view and clears the subclass selection. mActionMode serves as the active flag
 * that the start, finish and title methods all check.
 */
package com.garlenix.android.tmt.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.garlenix.android.tmt.api.IListView;

public abstract class AbstractActionMode implements ActionMode.Callback {
	protected FragmentActivity mActivity = null;
	/**
	 * Set in onCreateActionMode and cleared on destroy or finish, so a non-null value means a mode
	 * is showing.
	 */
	protected ActionMode mActionMode = null;
	protected IListView mListView = null;
	
	protected abstract void selectAll();
	protected abstract void clearSelection();
	protected abstract int showSelected();    // TracksListView only
	protected abstract int deleteSelected();
	protected abstract int exportSelected();  // TracksListView only
	protected abstract int importSelected();  // FileChooserListView only
	
	public AbstractActionMode(FragmentActivity activity, IListView listView) {
		mActivity = activity;
		mListView = listView;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Cleared before clearSelection so that the subclass title refresh sees no active mode and
		// does not call finishActionMode again.
		mActionMode = null;
		mListView.deselectAll();
		clearSelection();
	}
	
	public void startActionMode() {
		if (mActionMode == null) {
			mActionMode = mActivity.startActionMode(this);
		}
	}
	
	protected IListView getListView() { return mListView; }
	
	public void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
		mListView.deselectAll();
	}
	
	public boolean isActionModeActive() {
		return mActionMode != null;
	}
	
	public void refreshActionModeText(String text) {
		if (mActionMode != null) {
			mActionMode.setTitle(text);
		}
	}
	
}
