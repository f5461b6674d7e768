/*
 * Lets the user choose an account, connects it to Google Drive, and returns the outcome to the
 * caller as a CONNECT_STATUS extra. onStart reads the signed-in Firebase user when the remote
 * config flag allows it, then starts account selection. With a user, its email is the account;
 * without one, the device accounts are listed in a picker once GET_ACCOUNTS is granted. Either
 * path runs a DriveCommunicationAsyncTask with CONNECT_ACTION. Its callback stores the folder id
 * and account in TrackerStateManager on success, or clears them on error, and then finishes. A
 * recoverable auth error comes back instead through onActivityResult, which reruns the connect.
 */
package com.garlenix.android.tmt.drive;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.drive.DriveCommunicationAsyncTask.DriveConnectorResults;

/**
 * Activity to connect google drive api
 */
public class ConnectDriveActivity extends Activity implements IDriveAsyncConnectorCallback {

    public static final String GOOGLE_ACCOUNT = "account";

    public static final String DRIVE_FOLDER_ID = "folderId";

    /**
     * Key of the int extra in the result Intent; the code below puts only CONNECT_STATUS_OK or
     * CONNECT_STATUS_FAILED under it.
     */
    public static final String CONNECT_STATUS = "connect_status";

    public static final int CONNECT_STATUS_OK = 10;

    public static final int CONNECT_STATUS_FAILED = 11;

    public static final int CONNECT_STATUS_CANCELED = 11;

    /**
     * Every setResult call below passes this value as the result code, and the outcome travels in
     * the CONNECT_STATUS extra.
     */
    public static final int CONNECT_DRIVE_REQUEST_CODE = 100;

    /**
     * Permission request code; onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_GET_ACCOUNTS = 0;

    /**
     * Account names shown in the picker, in the same order as its rows, so the tapped index reads
     * straight from this array.
     */
    private String[] mAccounts;

    /**
     * CONNECT_ACTION from the moment a connect task starts, and NO_ACTION again after an error.
     * onStart uses it to avoid starting a second connect, and onActivityResult uses it to decide
     * whether to retry.
     */
    private int mCurrentAction = DriveCommunicationAsyncTask.NO_ACTION;

    /**
     * Kept in a field so that a retry after auth recovery in onActivityResult reuses the same
     * account.
     */
    private String mSelectedAccount;

    private TrackerStateManager mTrackerStateMgr;

    /**
     * Kept so that onStart and onDestroy can check whether the picker is still on screen.
     */
    private AlertDialog mSeletDialog;

    private FirebaseRemoteConfig mRemoteConfig;

    private FirebaseAuth mAuth;

    /**
     * When set, its email is used as the drive account and no picker is shown.
     */
    private FirebaseUser mCurrentUser;

    public ConnectDriveActivity() {
        super();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Builds the picker over mAccounts but does not show it. Picking a row drops any current drive
     * connection and starts a connect task for that account. Both the cancel button and a back
     * press end in the cancel listener, which returns CONNECT_STATUS_FAILED and finishes.
     */
    private AlertDialog displaySelecAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.google_accounts_title)
                .setItems(mAccounts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index; for example, row 0 selects mAccounts[0].
                        mSelectedAccount = mAccounts[which];
                        dialog.dismiss();
                        mCurrentAction = DriveCommunicationAsyncTask.CONNECT_ACTION;
                        GoogleDriveConnectAPI.getInstance().disconnect();
                        new DriveCommunicationAsyncTask(ConnectDriveActivity.this, mSelectedAccount, mCurrentAction,
                                ConnectDriveActivity.this).execute();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the cancel listener reports the failure and finishes
                        dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog after a row is picked does not call this listener, so
                    // a choice never reports failure here.
                    public void onCancel(DialogInterface dialog) {
                        Intent data = new Intent();
                        data.putExtra(CONNECT_STATUS, CONNECT_STATUS_FAILED);
                        setResult(CONNECT_DRIVE_REQUEST_CODE, data);
                        finish();
                    }
                });
        return builder.create();
    }

    /**
     * Copies the names from the Account array in order; with no accounts, the result is empty and
     * the picker shows no rows.
     */
    private String[] getAccounts() {
        Account[] accounts = GoogleDriveConnectAPI.getAccounts(this);
        String[] acountNames= new String[accounts.length];
        for (int i=0;i<accounts.length;i++) {
            acountNames[i] = accounts[i].name;
        }
        return acountNames;
    }

    /**
     * Returns true only if GET_ACCOUNTS is already granted. Otherwise it starts the request,
     * through a rationale dialog first when the system asks for one, and returns false so the
     * caller waits for onRequestPermissionsResult.
     */
    private boolean mayGetAccounts() {
        if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
            showPermissionRationalDialog(Manifest.permission.GET_ACCOUNTS, REQUEST_GET_ACCOUNTS, R.string.permission_get_accounts);
        } else {
            requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS },
                    REQUEST_GET_ACCOUNTS);
        }

        return false;
    }

    /**
     * Resets the action, stores connected as false with an empty folder id and account, drops the
     * connection and sets a failed result. It does not finish the activity, so each caller
     * finishes right after.
     */
    private void onConnectError() {
        mCurrentAction = DriveCommunicationAsyncTask.NO_ACTION;
        mTrackerStateMgr.setConnectedToDrive(false);
        mTrackerStateMgr.setDriveFolderId("");
        mTrackerStateMgr.setDriveAccount("");
        GoogleDriveConnectAPI.getInstance().disconnect();

        Intent data = new Intent();
        data.putExtra(CONNECT_STATUS, CONNECT_STATUS_FAILED);
        setResult(CONNECT_DRIVE_REQUEST_CODE, data);
    }

    private void showAccountSelectionDialog() {
        // This returns false while a permission request or rationale dialog is pending.
        // onRequestPermissionsResult calls this method again once access is granted. If access is
        // denied, onRequestPermissionsResult reports failure and finishes.
        if (!mayGetAccounts()) {
            return;
        }

        if (mCurrentUser == null) {
            mAccounts = getAccounts();
            mSeletDialog = displaySelecAccountDialog();
            mSeletDialog.show();
        } else {
            mSelectedAccount = mCurrentUser.getEmail();
            mCurrentAction = DriveCommunicationAsyncTask.CONNECT_ACTION;
            GoogleDriveConnectAPI.getInstance().disconnect();
            new DriveCommunicationAsyncTask(ConnectDriveActivity.this, mSelectedAccount, mCurrentAction,
                    ConnectDriveActivity.this).execute();
        }
    }

    /**
     * Explains why the permission is needed. Yes sends the real request. The dialog has no other
     * button, and backing out is treated as a denial: a one-element PERMISSION_DENIED result goes
     * to onRequestPermissionsResult, which reports failure and finishes.
     */
    private void showPermissionRationalDialog(final String permission, final int requestCode, int messageId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_needed_title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[] {permission}, requestCode);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onRequestPermissionsResult(requestCode, new String[] {permission},
                                new int[] {PackageManager.PERMISSION_DENIED});
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the recovery screen while a connect is pending reruns the connect with
        // the same account and returns. Every other case, including a non-OK result or no pending
        // connect, ends as a connect error and finishes.
        if (requestCode == DriveCommunicationAsyncTask.RECOVERABLE_REQUEST_CODE && resultCode == RESULT_OK) {
            data.getExtras().getString(AccountManager.KEY_AUTHTOKEN);
            if (mCurrentAction == DriveCommunicationAsyncTask.CONNECT_ACTION) {
                Toast.makeText(this, "Try to connect again after successful recovering",
                        Toast.LENGTH_SHORT).show();
                new DriveCommunicationAsyncTask(ConnectDriveActivity.this, mSelectedAccount, mCurrentAction,
                        ConnectDriveActivity.this).execute();
                return;
            }
        }
        else {
            if (mCurrentAction == DriveCommunicationAsyncTask.CONNECT_ACTION) {
                Toast.makeText(this, "Connection to drive failed", Toast.LENGTH_SHORT).show();
            }
        }
        onConnectError();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // Created here rather than in the constructor because it needs the activity as its
        // Context, and onStart and the callbacks rely on it.
        mTrackerStateMgr = new TrackerStateManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss a still-visible picker when the activity is destroyed, so the dialog is not left
        // attached to it. Cancel would run its listener, which reports failure and finishes.
        if ((mSeletDialog != null) && mSeletDialog.isShowing()) {
            mSeletDialog.dismiss();
        }
    }

    //
    // IDriveAsyncConnectorCallback
    //
    @Override
    public void onDriveAcyncActionFinished(DriveConnectorResults result) {
        // Only a successful CONNECT_ACTION stores the folder id and account and returns
        // CONNECT_STATUS_OK; any other success or failure goes through the error branch.
        if (result.status == DriveConnectorResults.STATUS_SUCCESS
                && result.action == DriveCommunicationAsyncTask.CONNECT_ACTION) {
            mTrackerStateMgr.setConnectedToDrive(true);
            mTrackerStateMgr.setDriveFolderId(result.folderId);
            mTrackerStateMgr.setDriveAccount(result.account);
            Intent data = new Intent();
            data.putExtra(CONNECT_STATUS, CONNECT_STATUS_OK);
            setResult(CONNECT_DRIVE_REQUEST_CODE, data);
        } else {
            if (result.status == DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
                // A resolvable error leaves the activity open, because the recovery screen is
                // running and onActivityResult decides the outcome.
                return;
            }
            mCurrentAction = DriveCommunicationAsyncTask.NO_ACTION;
            Toast.makeText(this, "Error while performing drive action", Toast.LENGTH_SHORT).show();
            onConnectError();
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GET_ACCOUNTS) {
            // One permission is requested, so a one-element result is expected. An empty
            // grantResults array matches neither branch, and the activity stays open with no
            // result set.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAccountSelectionDialog();
            } else if (grantResults.length == 1) {
                Intent data = new Intent();
                data.putExtra(CONNECT_STATUS, CONNECT_STATUS_FAILED);
                setResult(CONNECT_DRIVE_REQUEST_CODE, data);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The user is looked up only when the sign-in flag is on, and is kept once found. With the
        // flag off, mCurrentUser stays null and the picker path is used.
        if (mRemoteConfig.getBoolean(this.getString(R.string.app_rc_enable_signin))) {
            if (mCurrentUser == null) {
                mCurrentUser = mAuth.getCurrentUser();
            }
        }

        // onStart runs each time the activity becomes visible, so account selection or the connect
        // starts only when no connect is in progress and the picker is not already shown.
        if (mCurrentAction == DriveCommunicationAsyncTask.NO_ACTION
                && (mSeletDialog == null || !mSeletDialog.isShowing())) {
            showAccountSelectionDialog();
        }
    }
}
