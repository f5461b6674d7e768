/*
 * Success and failure callbacks for async work, keyed by an int id and carrying JSON.
 */
package com.garlenix.android.tmt.api;

import org.json.JSONObject;

public interface IOnAsyncResult {

    public void onResultSuccess(int id, JSONObject result);

    public void onResultFail(int id, JSONObject error);
}
