package com.garlenix.android.tmt.api;

/**
 * Reports whether the permission was granted, along with the request code and operation code.
 */
public interface IPermissionCheckCallback {
    public void permissionCheckCallback(int requestCode, int operationCode, boolean isPermitted);
}
