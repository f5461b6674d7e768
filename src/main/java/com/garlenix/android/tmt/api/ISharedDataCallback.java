/*
 * Receives a ShareData object once it is ready to be shared.
 */
package com.garlenix.android.tmt.api;

import com.garlenix.android.tmt.share.ShareData;

public interface ISharedDataCallback {
    public void onShareDataReady(ShareData shareData);
}
