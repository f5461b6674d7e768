/*
 * Checks that the TMTProviderUtils facade, backed by the real provider, stores and reads a trip.
 * The first test writes a track, three points and a waypoint whose photo row links back to it,
 * reads them again, and deletes the waypoint; the photo that belongs to the waypoint must go,
 * while a photo of another waypoint stays. The second test checks that a track has exactly one
 * statistics row and that updateTrack rewrites that row. fix() builds the locations, and photo()
 * inserts photo rows through the Photo model.
 */
package com.garlenix.android.tmt.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.garlenix.android.tmt.api.TMTProviderUtils;
import com.garlenix.android.tmt.content.contract.PhotoContentContract.PhotoContentEntry;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract.TrackStatisticsEntry;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider facade: a trip written and read through TMTProviderUtils. */
@RunWith(RobolectricTestRunner.class)
public class TMTProviderUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TMTProviderUtils provider = TMTProviderUtils.Factory.get(ctx);

    /**
     * Each step adds 0.001 degrees to both coordinates and 1 s to the time, so fix(2) lies at
     * 47.002, 8.002 at 1_600_000_002_000 ms.
     */
    private static Location fix(int i) {
        Location l = new Location("gps");
        l.setLatitude(47 + i * 0.001);
        l.setLongitude(8 + i * 0.001);
        l.setTime(1_600_000_000_000L + i * 1000L);
        return l;
    }

    /**
     * Takes ownership of the cursor and closes it after counting, so the assertions below can pass
     * a query straight in.
     */
    private static int count(Cursor c) {
        try (Cursor cursor = c) {
            return cursor.getCount();
        }
    }

    /**
     * Inserts a photo row for the given waypoint id and returns the row id parsed from the
     * inserted URI.
     */
    private long photo(long waypointId, String path) {
        Photo p = new Photo(ctx);
        p.setWayPointId(waypointId);
        p.setAbsolutePath(path);
        return ContentUris.parseId(Photo.insert(p, ctx));
    }

    @Test
    public void tripWrittenThroughTheFacadeReadsBackAndItsWaypointGoesWithItsPhoto() {
        Track track = new Track(ctx);
        track.setTitle("Facade trip");
        long trackId = ContentUris.parseId(provider.insertTrack(track));
        TrackerLocation[] points = {new TrackerLocation(fix(0), trackId), new TrackerLocation(fix(1), trackId),
                new TrackerLocation(fix(2), trackId)};
        // The returned count has to equal the three points passed in.
        assertEquals(3, provider.bulkInsertTrackPoint(points, -1, trackId));

        // A photo of another waypoint id acts as the control: deleting the bridge waypoint must
        // leave this photo in place.
        long otherPhoto = photo(99, "/photos/other.jpg");
        WayPoint wp = new WayPoint(ctx, fix(1), trackId);
        wp.setTitle("Bridge");
        wp.setContentType(1);
        // The waypoint is inserted first to obtain its id, then its photo is created with that id,
        // and only then is the waypoint updated to point at the photo, because each row needs the
        // other's id.
        long waypointId = ContentUris.parseId(provider.insertWaypoint(wp));
        long ownPhoto = photo(waypointId, "/photos/bridge.jpg");
        wp.setId(waypointId);
        wp.setContentId(ownPhoto);
        provider.updateWaypoint(wp);

        assertEquals("Facade trip", provider.getTrack(trackId).getTitle());
        try (Cursor c = provider.getWaypointCursor(trackId, -1, -1)) {
            c.moveToFirst();
            assertEquals("Bridge", provider.createWaypoint(c).getTitle());
        }

        // After the delete, no waypoint row is found and no photo row matches the waypoint's own
        // photo id, while exactly one row still matches the other photo.
        provider.deleteWaypoint(ctx, waypointId);
        assertNull(provider.getWaypoint(waypointId));
        assertEquals(0, count(ctx.getContentResolver().query(PhotoContentEntry.CONTENT_URI, null,
                "contentId=?", new String[]{String.valueOf(ownPhoto)}, null)));
        assertEquals(1, count(ctx.getContentResolver().query(PhotoContentEntry.CONTENT_URI, null,
                "contentId=?", new String[]{String.valueOf(otherPhoto)}, null)));
    }

    @Test
    public void statisticsRowBelongsToItsTrackAndIsUpdatedWithIt() {
        Track track = new Track(ctx);
        long trackId = ContentUris.parseId(provider.insertTrack(track));
        // The distance is changed after the insert, so the statistics row can only hold 1234 if
        // updateTrack rewrote it.
        track.getTrackStatistics().setTotalDistance(1234f);
        provider.updateTrack(track);

        try (Cursor c = ctx.getContentResolver().query(TrackStatisticsEntry.CONTENT_URI, null,
                "trackId=?", new String[]{String.valueOf(trackId)}, null)) {
            // Exactly one row must exist: the update has to replace the row that the insert
            // created, not add a second one.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1234f, c.getFloat(c.getColumnIndexOrThrow("distance")), 0.01);
        }
    }
}
