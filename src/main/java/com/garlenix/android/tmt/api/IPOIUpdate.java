/*
 * Two callbacks: one sets the POI and the other cancels a POI update.
 */
package com.garlenix.android.tmt.api;

public interface IPOIUpdate {
    public void setPOI();
    public void cancelPOIUpdate();
}
