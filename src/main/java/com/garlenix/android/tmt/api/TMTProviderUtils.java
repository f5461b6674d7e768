/*
 * Data-access contract for tracks, track points and waypoints under the CONTENT_AUTHORITY
 * authority. It covers cursor queries, building objects from cursors, inserts, updates, deletes
 * and bulk insertion of track points. The nested Factory supplies instances: get(context)
 * delegates to a static, replaceable Factory whose newForContext builds a TMTProviderUtilsImpl, so
 * overrideInstance can swap in another factory.
 */
package com.garlenix.android.tmt.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garlenix.android.tmt.content.TMTProviderUtilsImpl;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

public interface TMTProviderUtils {
    public static final String CONTENT_AUTHORITY = "com.garlenix.android.tmt";

    public int bulkInsertTrackPoint(TrackerLocation[] batch, int offset, long trackId);
    public Track createTrack(Cursor cursor);
    public Cursor getTrackCursor(String selection, String[] selectionArgs, String sortOrder);
    public Track getTrack(long trackId);
    public Uri insertTrack(Track track);
    public void updateTrack(Track track);
    void deleteWaypoint(Context context, long uri);
    void deleteTrack(Context context, long uri);
    public Cursor getWaypointCursor(long trackId, long sinceMilliseconds, int limit);
    WayPoint createWaypoint(Cursor cursor);
    WayPoint getWaypoint(long uri);
    public boolean updateWaypoint(WayPoint wayPoint);
    TrackerLocation createTrackLocation(Cursor cursor);
    Uri insertTrackLocation(TrackerLocation trackLocation, long imageId);
    Uri insertWaypoint(WayPoint wayPoint);

    class Factory {
        /**
         * Static and mutable: overrideInstance replaces it for all later get calls, and each get
         * builds a new instance instead of caching one.
         */
        private static Factory instance = new Factory();

        public static TMTProviderUtils get(Context context) {
            return instance.newForContext(context);
        }

        public static Factory getInstance() {
            return instance;
        }

        public static void overrideInstance(Factory factory) {
            instance = factory;
        }

        /**
         * Protected so that a subclass passed to overrideInstance can return another
         * implementation.
         */
        protected TMTProviderUtils newForContext(Context context) {
            return new TMTProviderUtilsImpl(context);
        }
    }
}
