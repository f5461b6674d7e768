/*
 * Runs an operation behind a permission check and reports the outcome to an
 * IPermissionCheckCallback.
 */
package com.garlenix.android.tmt.api;

public interface IPermissionCheckExecutor {
    public void executeOperationWithPermissionCheck(String permission, int requestCode, int operationCode, int rationaleId, IPermissionCheckCallback callback);
}
