/*
 * Callback that receives a WayPoint to create, plus an int giving the source of the update.
 */
package com.garlenix.android.tmt.api;

import com.garlenix.android.tmt.model.WayPoint;

public interface IWayPointCreator {
    void createWaypoint(WayPoint wayPoint, int sourceOfUpdate);
}
