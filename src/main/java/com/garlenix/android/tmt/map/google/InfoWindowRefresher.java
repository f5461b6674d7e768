package com.garlenix.android.tmt.map.google;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;

/**
 * Shows the marker's info window again once its photo has loaded, so the window is drawn with it.
 */
public class InfoWindowRefresher implements Callback {
    private final Marker mMarker;

    public InfoWindowRefresher(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSuccess() {
        if (mMarker != null && mMarker.isInfoWindowShown()) {
            mMarker.hideInfoWindow();
            mMarker.showInfoWindow();
        }
    }

    @Override
    public void onError() {
    }
}
