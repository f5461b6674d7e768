/*
 * Data and actions shared by track detail views: the track and POI, raw and optimized locations
 * and segments, POIs, header updates, new-POI notification and sharing.
 */
package com.garlenix.android.tmt.api;

import android.location.Location;

import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;

import java.util.List;

public interface ITrackDetailsCallbacks {
    Track getTrack();
    void updateTrackHeaderData(Track track);

    WayPoint getPOI();

    /**
     * Tells share how to read its Object argument.
     */
    enum SHARE_DATA_TYPE {
        POI, TRACK, LOCATION, UNKNOWN,
    }

    void share(SHARE_DATA_TYPE shareDataType, Object object);

    List<Location> getTrackLocations();

    List<Segment> getTrackSegments();

    List<WayPoint> getPOIs();

    void newPOIAdded(WayPoint newPOI);

    List<Location> getOptimizedTrackLocations();

    List<Segment> getOptimizedTrackSegments();
}
