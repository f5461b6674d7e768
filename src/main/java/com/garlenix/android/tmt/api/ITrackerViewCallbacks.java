/*
 * Callbacks between the tracker screen and its host. They cover map and location actions,
 * starting, pausing and stopping tracking along with its dialogs, and toolbar visibility and app
 * bar height. Also included are the marker, camera and share actions, the tracking status, the
 * current track and lookup of a layout by id.
 */
package com.garlenix.android.tmt.api;

import android.location.Location;
import android.view.View;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.model.Track;

public interface ITrackerViewCallbacks {
    public void onGotoCurrentLocation(View view);
    public void onNewTrack(View view);
    public void onStartTracking();
    public void onSetMarkerPressed(View view);
    /**
     * The setter and the getter both use TrackMyTrip.TRACKING_STATUS.
     */
    public void setTrackingStatus(TrackMyTrip.TRACKING_STATUS trackingStatus);
    public TrackMyTrip.TRACKING_STATUS getTrackingStatus();
    public void onRtSharePressed(View view);
    public void onPauseTracking();
    public void hideToolbar();
    public void showToolbar();
    public void showCurrentLocationOnMap(boolean isTrackerActive, boolean newLocation, boolean validLocation);
    public int getAppBarHeight();

    public void onOpenCamera();

    public void shareLocationOnMap(boolean withMap, boolean withTrack, Location location, boolean validLocation);

    public void showPauseTrackingDialog(View view);
    public void showStopTrackingDialog(View view);

    public Track getCurrentTrack();
    public View getLayoutById(int id);
}
