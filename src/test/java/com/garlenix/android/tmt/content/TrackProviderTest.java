/*
 * Records a trip through the model classes on the real content provider, in the way the tracker
 * service does, and checks what reads back. record() simulates one recording period: it opens a
 * segment, stores each fix through a freshly built Track and writes a closing status. The main
 * test runs two periods, adds a waypoint, and compares the segments, points and statistics with
 * values computed from the same fixes. The other tests delete single rows through item URIs and
 * check that no other row is removed.
 */
package com.garlenix.android.tmt.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.garlenix.android.tmt.content.contract.PhotoContentContract.PhotoContentEntry;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract.TrackStatisticsEntry;
import com.garlenix.android.tmt.content.contract.TrackerLocationContract.TrackerLocationEntry;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackStatistics;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The data layer: a trip stored through the model classes, as the tracker service stores it, on the real provider. */
@RunWith(RobolectricTestRunner.class)
public class TrackProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each index steps the latitude by 0.0005 degrees, the longitude by 0.0003 and the altitude by
     * 3 m, so fix(23) sits at 569 m. The speed cycles 2, 3, 4 through i % 3, and the accuracy is
     * fixed at 5 m.
     */
    private static Location fix(int i, long time) {
        Location l = new Location("gps");
        l.setLatitude(48.0 + i * 0.0005);
        l.setLongitude(11.0 + i * 0.0003);
        l.setAltitude(500 + 3 * i);
        l.setSpeed(2 + i % 3);
        l.setAccuracy(5);
        l.setTime(time);
        return l;
    }

    /** One recording period as TrackerService runs it: start (new segment), then each fix stored and the track updated. */
    private void record(long trackId, List<Location> fixes, int from, int count, long start) {
        // The track is rebuilt from the provider for every write, so each step reads the stored
        // state, changes it and writes it back, as separate service calls would.
        Track track = Track.build(trackId, ctx);
        track.trackingStarted(false);
        track.update();
        for (int i = from; i < from + count; i++) {
            // Fixes are 10 s apart, counted from the period's start. In the second period, fix 12
            // is stamped 1_600_000_600_000 and fix 23 is stamped 110 s later.
            Location l = fix(i, start + (i - from) * 10_000L);
            fixes.add(l);
            Track current = Track.build(trackId, ctx);
            current.addTrackLocation(new TrackerLocation(l, trackId));
            current.update();
        }
        // After the period's fixes, a final update writes status 1003.
        Track paused = Track.build(trackId, ctx);
        paused.setStatus(1003);
        paused.update();
    }

    @Test
    public void storedTripReadsBackWithSegmentsPointsPoiAndStatistics() {
        Track newTrack = new Track(ctx);
        newTrack.setTitle("Morning walk");
        newTrack.setCreatedAt(1_600_000_000_000L);
        long id = Track.store(newTrack, ctx).getId();
        assertTrue(id > 0);

        List<Location> seg1 = new ArrayList<>(), seg2 = new ArrayList<>();
        // The two periods start 600 s apart, but the first ends 110 s after its start, which
        // leaves a gap between segments.
        record(id, seg1, 0, 12, 1_600_000_000_000L);
        record(id, seg2, 12, 12, 1_600_000_600_000L);

        Track withPoi = Track.build(id, ctx);
        WayPoint poi = new WayPoint(ctx, fix(30, 1_600_001_000_000L), id);
        poi.setTitle("Lake view");
        withPoi.addWaypoint(poi);
        withPoi.update();

        Track read = Track.build(id, ctx);
        assertEquals("Morning walk", read.getTitle());
        List<Segment> segments = read.getSegments();
        assertEquals(2, segments.size());
        // Segment indices address the flat point list and include the stop index: fixes 0 to 11
        // form the first segment, and 12 to 23 the second.
        assertEquals(0, segments.get(0).getStartIdx());
        assertEquals(11, segments.get(0).getStopIdx());
        assertEquals(12, segments.get(1).getStartIdx());
        assertEquals(23, segments.get(1).getStopIdx());

        List<Location> points = read.getTrackLocations();
        assertEquals(24, points.size());
        // Point 15 of the flat list is fix 3 of the second period, because 15 minus 12 is 3.
        assertEquals(seg2.get(3).getTime(), points.get(15).getTime());
        assertEquals(seg2.get(3).getAltitude(), points.get(15).getAltitude(), 0.01);

        List<WayPoint> pois = read.getWaypoints();
        assertEquals(1, pois.size());
        assertEquals("Lake view", pois.get(0).getTitle());
        // Only the latitude of fix 30 is compared, so the time passed here does not matter.
        assertEquals(fix(30, 0).getLatitude(), pois.get(0).getLocation().getLatitude(), 1e-9);

        // expected values from the input: distance and time within each segment (not across the pause)
        float distance = 0;
        long moving = 0;
        float maxSpeed = 0;
        for (List<Location> seg : List.of(seg1, seg2)) {
            // Only consecutive fixes inside one list are paired, so the jump from the last fix of
            // seg1 to the first of seg2 adds no distance or time. Each period gives 11 steps of 10
            // s, 220_000 ms moving in all.
            for (int i = 0; i + 1 < seg.size(); i++) {
                distance += seg.get(i).distanceTo(seg.get(i + 1));
                moving += seg.get(i + 1).getTime() - seg.get(i).getTime();
            }
        }
        TrackStatistics stats = read.getTrackStatistics();
        assertEquals(24, stats.getLocationCnt());
        assertEquals(1, stats.getWayPointCnt());
        // The stored distance may differ from the summed distanceTo values by 1 percent.
        assertEquals(distance, stats.getTotalDistance(), distance * 0.01);
        assertEquals(moving, stats.getMovingTime());
        // moving / 1000 is long division, giving 220 s here, and the expected average is metres
        // per second over that time.
        assertEquals(distance / (moving / 1000), read.getAvgSpeed(), 0.05);
        // the speeds cycle 2, 3, 4: their smoothed maximum lies between the mean and the peak
        assertTrue(stats.getMaxSpeed() >= 2.9f && stats.getMaxSpeed() <= 4f);
        // altitudes rise 3 m a fix over 69 m: the smoothed gain misses at most the smoothing window
        assertEquals(69 - 30, stats.getElevationGain(), 15);
        // The altitudes only rise, so no loss is expected.
        assertEquals(0, stats.getElevationLoss(), 0.01);
    }

    @Test
    public void photoItemUriAddressesOnePhoto() {
        ContentResolver resolver = ctx.getContentResolver();
        Photo first = new Photo(ctx);
        first.setWayPointId(1);
        first.setAbsolutePath("/photos/a.jpg");
        Photo second = new Photo(ctx);
        second.setWayPointId(2);
        second.setAbsolutePath("/photos/b.jpg");
        Uri firstUri = Photo.insert(first, ctx);
        Photo.insert(second, ctx);

        // The item URI returned by insert must select exactly one row, not both photos.
        try (Cursor c = resolver.query(firstUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // Deleting through the first photo's item URI removes one row, and the survivor must be
        // the second photo, whose path is stored in the column "uri".
        assertEquals(1, resolver.delete(firstUri, null, null));
        try (Cursor c = resolver.query(PhotoContentEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("/photos/b.jpg", c.getString(c.getColumnIndexOrThrow("uri")));
        }
    }

    /** A segment (as Segment.delete() asks), a statistic or a track point is deleted by its item URI, and only that row. */
    @Test
    public void segmentStatisticAndPointItemUrisDeleteOneRow() {
        // Two periods of three fixes each give two segments; deleting the first through
        // Segment.delete() must leave exactly one.
        long id = Track.store(new Track(ctx), ctx).getId();
        record(id, new ArrayList<>(), 0, 3, 1_600_000_000_000L);
        record(id, new ArrayList<>(), 3, 3, 1_600_000_600_000L);
        Track.build(id, ctx).getSegments().get(0).delete();
        assertEquals(1, Track.build(id, ctx).getSegments().size());

        ContentResolver resolver = ctx.getContentResolver();
        // For each table, the test takes the first row's column 0 as its item id and appends it to
        // the table URI. The delete must report one row, and the table must shrink by exactly one.
        for (Uri table : new Uri[]{TrackStatisticsEntry.CONTENT_URI, TrackerLocationEntry.CONTENT_URI}) {
            int rows;
            String first;
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                rows = c.getCount();
                c.moveToFirst();
                first = c.getString(0);
            }
            assertEquals(1, resolver.delete(Uri.withAppendedPath(table, first), null, null));
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                assertEquals(rows - 1, c.getCount());
            }
        }
    }
}
