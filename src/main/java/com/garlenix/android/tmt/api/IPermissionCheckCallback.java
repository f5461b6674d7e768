package com.garlenix.android.tmt.api;

/**
 * Reports whether the permission was granted, along with the request code and intent data.
 */
public interface IPermissionCheckCallback {
    public void permissionCheckCallback(int requestCode, int intentData, boolean isPermitted);
}
