/*
 * Dialog for picking one of the device's Google accounts, reporting the choice to the hosting
 * activity, which must implement ChooseAccountCaller. onCreate loads the accounts before
 * createDialog builds either a single-choice list or a notice saying there are none. With exactly
 * one account, the dialog is dismissed at once and that account is reported without asking. An
 * empty string tells the caller no account was chosen, whether by Cancel, by dismissing the dialog
 * or through the no-account notice.
 */
package com.garlenix.android.tmt.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garlenix.android.tmt.R;

public class ChooseAccountDialogFragment extends
		AbstractTrackMyTripDialogFragment {

	public static final String CHOOSE_ACCOUNT_DIALOG_TAG = "chooseAccount";

	public interface ChooseAccountCaller {
		public void onChooseAccountDone(String selectedAccount);
	}

	private Account[] accounts;
	private ChooseAccountCaller caller;

	@Override
	protected Dialog createDialog() {
		final AlertDialog.Builder dialogBuilder;

		// With no accounts, a message dialog replaces the list.
		if (accounts.length != 0) {
			final String[] accountNames = new String[accounts.length];

			for (int i = 0; i < accounts.length; ++i) {
				accountNames[i] = accounts[i].name;
			}

			dialogBuilder = new AlertDialog.Builder(getActivity())
					.setNegativeButton(R.string.generic_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									caller.onChooseAccountDone("");
								}
							})
					.setPositiveButton(R.string.generic_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int selectedAccountIndex = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									// The list opens with the first account checked (the 0 below).
									// The checked position indexes accounts directly because the
									// names were copied in the same order.
									caller.onChooseAccountDone(accounts[selectedAccountIndex].name);
								}
							})
					.setSingleChoiceItems(accountNames, 0, null)
					.setTitle(R.string.send_google_choose_account_title);
		} else {
			dialogBuilder = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.send_google_no_account_message)
					.setTitle(R.string.send_google_no_account_title)
					.setPositiveButton(R.string.generic_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									caller.onChooseAccountDone("");
								}
							});
		}
		return dialogBuilder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails at attach time with a readable message if the activity lacks the callback,
			// rather than on the first click.
			this.caller = (ChooseAccountCaller) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ ChooseAccountCaller.class.getSimpleName());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.caller.onChooseAccountDone("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateDialog, so accounts is filled by the time createDialog
		// reads its length.
		this.accounts = AccountManager.get(getActivity()).getAccountsByType(
				"com.google");

		if (this.accounts.length == 1) {
			// A single account needs no choice, so it is reported straight away.
			this.dismiss();
			this.caller.onChooseAccountDone(this.accounts[0].name);
		}
	}

}
