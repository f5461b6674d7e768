/*
 * Contextual bar for setting a point of interest, separate from the list modes and holding no
 * selection. Its one handled menu item calls setPOI on the callback. Whenever the mode is
 * destroyed, cancelPOIUpdate is called.
 */
package com.garlenix.android.tmt.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.IPOIUpdate;

public class POIUpdateActionMode implements ActionMode.Callback {
	protected ActionMode mActionMode = null;
	protected FragmentActivity mActivity = null;
	protected IPOIUpdate mPoiUpdateCallback = null;
	
	public POIUpdateActionMode(FragmentActivity activity, IPOIUpdate poiUpdate) {
		mActivity = activity;
		mPoiUpdateCallback = poiUpdate;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.actionmode_updatepoi, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean tr = false;
		// Only the setpoi item is consumed, and nothing here finishes the mode after setPOI.
		if (item.getItemId() == R.id.actionmode_setpoi) {
			tr = true;
			mPoiUpdateCallback.setPOI();
		}
		return tr;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
		// ActionMode.finish leads Android to call this method, so finishActionMode also reaches
		// cancelPOIUpdate.
		mPoiUpdateCallback.cancelPOIUpdate();
	}
	
	/**
	 * The null check keeps a second bar from opening while one is tracked.
	 */
	public void startActionMode() {
		if (mActionMode == null) {
			mActionMode = mActivity.startActionMode(this);
		}
	}
	
	public void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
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
