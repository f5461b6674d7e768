/*
 * Callbacks for loading a track, one POI, many POIs or an optimized track, plus one for failure.
 */
package com.garlenix.android.tmt.api;

import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;

import java.util.List;

public interface ITrackLoaderCallbacks {
    void trackLoaded(Track track);
    void poiLoaded(WayPoint poi);
    void poisLoaded(List<WayPoint> wayPoints);
    void loadingFailed();
    void optimizedTrack(Track track);
}
