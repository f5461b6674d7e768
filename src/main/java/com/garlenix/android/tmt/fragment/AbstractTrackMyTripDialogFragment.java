/*
 * Base class for the app's dialog fragments: subclasses build the dialog in createDialog, and
 * onCreateDialog adds a show listener so DialogUtils can style the title divider.
 */
package com.garlenix.android.tmt.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garlenix.android.tmt.utils.DialogUtils;

public abstract class AbstractTrackMyTripDialogFragment extends DialogFragment {

	protected abstract Dialog createDialog();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = this.createDialog();

		// Runs each time the dialog is shown, using the activity the fragment is attached to at
		// that moment.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				DialogUtils.setDialogTitleDivider(
						AbstractTrackMyTripDialogFragment.this.getActivity(),
						dialog);
			}
		});

		return dialog;
	}
}
