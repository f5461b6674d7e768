/*
 * Runs an operation only once a runtime permission is held, wrapping the Android permission
 * request flow for one activity. executeOperationWithPermissionCheck stores the request code,
 * operation code and callback. It then either calls back at once when the permission is already
 * granted, or starts a request, first showing a rationale dialog when the system asks for one. The
 * activity must forward its onRequestPermissionsResult here, where a grant matching the stored
 * request code fires the stored callback. Only one pending request is tracked, so a new call
 * replaces any earlier one.
 */
package com.garlenix.android.tmt.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.api.IPermissionCheckExecutor;

public class PermissionChecker implements IPermissionCheckExecutor
{
    private static final String LOGTAG = "PermissionChecker";

    private AppCompatActivity mActivity;
    private int mPermissionCheckOperationCode;
    private int mPermissionCheckRequestCode;
    private IPermissionCheckCallback mPermissionCheckCallback;

    public PermissionChecker(AppCompatActivity activity_)
    {
        // -1 in both codes marks that no request is pending.
        mPermissionCheckRequestCode = -1;
        mPermissionCheckOperationCode = -1;
        mActivity = activity_;
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the request,
     * through the rationale dialog when needed, and returns false so the caller waits for the
     * result.
     */
    private boolean mayUsePermission(final String permission_, final int permissionRequestCode_, int permissionMessage_)
    {
        if (mActivity.checkSelfPermission(permission_) != PackageManager.PERMISSION_GRANTED) {
            if (mActivity.shouldShowRequestPermissionRationale(permission_)) {
                showPermissionRationalDialog(permission_, permissionRequestCode_, permissionMessage_);
            } else {
                mActivity.requestPermissions(new String[]{permission_}, permissionRequestCode_);
            }
            return false;
        }

        return true;
    }

    /**
     * The dialog has only a confirm button; closing it another way sends no request and leaves the
     * stored state pending.
     */
    private void showPermissionRationalDialog(final String permission_, final int permissionRequestCode_, final int permissionMessage_)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
        alertBuilder.setTitle(R.string.permission_needed_title)
                .setMessage(permissionMessage_)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mActivity.requestPermissions(new String[]{permission_}, permissionRequestCode_);
                    }
                })
                .show();
    }

    @Override
    public void executeOperationWithPermissionCheck(String permission_, int permissionRequestCode_, int operationCode_, int permissionMessage_, IPermissionCheckCallback permissionCheckCallback_)
    {
        mPermissionCheckRequestCode = permissionRequestCode_;
        mPermissionCheckOperationCode = operationCode_;
        mPermissionCheckCallback = permissionCheckCallback_;
        // State is stored before the check because a denied check finishes later, in
        // onRequestPermissionsResult.
        if(!mayUsePermission(permission_, permissionRequestCode_, permissionMessage_))
            return;

        // Already granted: the pending state is cleared before calling back, so the callback may
        // start another check without its new state being wiped.
        mPermissionCheckRequestCode = -1;
        mPermissionCheckOperationCode = -1;
        mPermissionCheckCallback = null;

        permissionCheckCallback_.permissionCheckCallback(permissionRequestCode_, operationCode_,true);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a single granted result for the pending code fires the callback; denials and other
        // codes leave the state unchanged and never call back. The fields are copied and cleared
        // before the call, so the callback may start a new check.
        if (requestCode == mPermissionCheckRequestCode && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPermissionCheckRequestCode = -1;
            int operationCode = mPermissionCheckOperationCode;
            mPermissionCheckOperationCode = -1;
            IPermissionCheckCallback callback = mPermissionCheckCallback;
            mPermissionCheckCallback = null;

            callback.permissionCheckCallback(requestCode, operationCode, true);
        }
    }
}
