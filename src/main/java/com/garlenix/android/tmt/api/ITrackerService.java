/*
 * Lets callers resume location tracking and get the service's Context.
 */
package com.garlenix.android.tmt.api;

import android.content.Context;

public interface ITrackerService {
    void resumeLocationTracking();
    Context getContext();
}
