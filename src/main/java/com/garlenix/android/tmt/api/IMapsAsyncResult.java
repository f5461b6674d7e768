/*
 * Receives reverse-geocoding outcomes with a success flag, as Address objects or as one formatted
 * string.
 */
package com.garlenix.android.tmt.api;

import android.location.Address;

import java.util.List;

public interface IMapsAsyncResult {
    public void onRevGeocodeResult(boolean result, List<Address> addresses);
    public void onRevGeocodeFormattedResult(boolean result, String addresses);
}
