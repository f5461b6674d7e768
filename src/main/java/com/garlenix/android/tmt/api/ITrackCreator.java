/*
 * Single-method callback that is handed a Track to create.
 */
package com.garlenix.android.tmt.api;

import com.garlenix.android.tmt.model.Track;

public interface ITrackCreator {
    public void createTrack(Track track);
}
