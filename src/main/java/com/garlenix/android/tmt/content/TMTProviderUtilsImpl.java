/*
 * Stores and reads trips through the Android ContentResolver, using one URI each for tracks, track
 * statistics, track points, waypoints, POI locations and photo content. Model objects become
 * ContentValues keyed by column name, and cursor rows become models through each model's build
 * method, which gets the stored Context. Deleting a track works from the children up: track
 * points, then each waypoint's POI location and photo rows, then the waypoint rows and the track's
 * photo folder on disk, and last the track row. Inserting or updating a track also writes a
 * separate statistics row matched by trackId, so the track row has to be handled first.
 */
package com.garlenix.android.tmt.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.TMTProviderUtils;
import com.garlenix.android.tmt.content.contract.POILocationContract;
import com.garlenix.android.tmt.content.contract.PhotoContentContract;
import com.garlenix.android.tmt.content.contract.TrackContract;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract;
import com.garlenix.android.tmt.content.contract.TrackerLocationContract;
import com.garlenix.android.tmt.content.contract.WaypointContract;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackStatistics;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

import java.io.File;

public class TMTProviderUtilsImpl implements TMTProviderUtils {

    private static final String LOGTAG = TMTProviderUtilsImpl.class.getSimpleName();
    private static final int MAX_LATITUDE = 90*1000000;

    /**
     * Taken from the constructor's context and used for every query, insert, update and delete in
     * this class.
     */
    private final ContentResolver contentResolver;

    /**
     * Passed to the model build methods. The delete methods take their own Context argument for
     * file cleanup instead of using this one.
     */
    private final Context mContext;

    private int defaultCursorBatchSize = 2000;

    public TMTProviderUtilsImpl(Context context) {
        contentResolver = context.getContentResolver();
        mContext = context;
    }

    @Override
    public Cursor getTrackCursor(
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // A null projection asks the provider for every column of the track table.
        return getTrackCursor(null, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getWaypointCursor(long trackId, long lastWaypointId, int limit) {
        // A negative trackId means "no track", so no query runs and callers get null rather than
        // an empty cursor.
        if (trackId < 0) {
            return null;
        }

        String selection;
        String[] selectionArgs;
        // The lower bound is inclusive: with lastWaypointId 5 the cursor holds waypoints 5, 6, 7…
        // of the track. A negative value drops the bound and returns every waypoint of the track.
        if (lastWaypointId >= 0) {
            selection = "trackId=? AND waypointId>=?";
            selectionArgs = new String[] { Long.toString(trackId), Long.toString(lastWaypointId) };
        } else {
            selection = "trackId=?";
            selectionArgs = new String[] { Long.toString(trackId)};
        }

        // Rows come back in ascending waypointId order, and the limit is passed on unchanged,
        // where a negative value means no limit.
        return getWaypointCursor(null, selection, selectionArgs,
                "waypointId",
                limit);
    }

    @Override
    public int bulkInsertTrackPoint(TrackerLocation[] locations, int len, long trackId) {
        // A len of -1 means the whole array; any other value takes only the first len entries. So
        // len must not be larger than locations.length, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (len == -1) {
            len = locations.length;
        }
        ContentValues []cv = new ContentValues[len];
        for (int i=0; i<len; ++i) {
            cv[i] = createTrackLocationContentValues(locations[i], trackId);
        }
        // Every location is stored under the same trackId passed in, and the result is the row
        // count reported by the provider's bulkInsert.
        return contentResolver.bulkInsert(TrackerLocationContract.TrackerLocationEntry.CONTENT_URI, cv);
    }

    private Cursor getTrackCursor(
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        return contentResolver.query(
                TrackContract.TrackEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    private Cursor getWaypointCursor(
            String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return contentResolver.query(
                WaypointContract.WaypointEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * The limit reaches the provider only as text at the end of the sort order. For example, a
     * null sortOrder with limit 1 becomes "waypointId LIMIT 1", while a negative limit leaves the
     * order as it is.
     */
    private Cursor getWaypointCursor(
            String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int limit) {
        if (sortOrder == null) {
            sortOrder = "waypointId";
        }
        if (limit >= 0) {
            sortOrder += " LIMIT " + limit;
        }
        return contentResolver.query(
                WaypointContract.WaypointEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    @Override
    public Track createTrack(Cursor cursor) {
        // Reads the cursor's current row, so the cursor must already be positioned on a row. The
        // same holds for the two build methods below.
        return Track.build(cursor, mContext);
    }

    @Override
    public TrackerLocation createTrackLocation(Cursor cursor) {
        return TrackerLocation.build(cursor, mContext);
    }

    @Override
    public WayPoint createWaypoint(Cursor cursor) {
        return WayPoint.build(cursor, mContext);
    }

    /**
     * trackId comes from the statistics' own track, so that track's id must already be set.
     * insertTrack sets it from the new row's Uri before calling this.
     */
    private ContentValues createStatisticsContentValues(TrackStatistics trackStatistics) {
        ContentValues values = new ContentValues();

        values.put("trackId", trackStatistics.getTrack().getId());
        values.put("distance", trackStatistics.getTotalDistance());
        values.put("duration", trackStatistics.getDuration());
        values.put("timervalue", trackStatistics.getMovingTime());
        values.put("maxspeed", trackStatistics.getMaxSpeed());
        values.put("avgspeed", trackStatistics.getAvgSpeed());
        values.put("loccnt", trackStatistics.getLocationCnt());
        values.put("wptcnt", trackStatistics.getWayPointCnt());
        values.put("elevationgain", trackStatistics.getElevationGain());
        values.put("elevationloss", trackStatistics.getElevationLoss());
        values.put("elevationmin", trackStatistics.getMinElevation());
        values.put("elevationmax", trackStatistics.getMaxElevation());

        return values;
    }

    private ContentValues createTrackContentValues(Track track) {
        ContentValues values = new ContentValues();

        track.getTrackStatistics();

        // A negative id leaves trackId out, so on insert the provider assigns one. On update the
        // same id is written back.
        if (track.getId() >= 0) {
            values.put("trackId", track.getId());
        }
        values.put("status", track.getStatus());
        values.put("title", track.getTitle());
        values.put("description", track.getDescription());
        values.put("createdat", track.getCreatedAt());
        values.put("startedat", track.getTrackingStartedAt());
        values.put("stoppedat", track.getTrackingStoppedAt());
        values.put("uploadedat", track.getUploadedAt());
        values.put("remoteId", track.getRemoteId());
        values.put("activity", track.getActivity());
        values.put("driveId", track.getDriveId());
        values.put("modifiedtime", track.getModifiedTime());
        values.put("sharedwithme", track.isSharedWithMe());
        values.put("sharedOwner", track.getSharedOwner());

        return values;
    }

    /**
     * The trackId comes from the argument, not from the location object, so one location can be
     * stored under any track.
     */
    private ContentValues createTrackLocationContentValues(TrackerLocation trackerLocation, long trackId) {
        ContentValues values = new ContentValues();

        values.put("trackId", trackId);
        values.put("lattitude", trackerLocation.getLatitude());
        values.put("longitude", trackerLocation.getLongitude());
        values.put("altitude", trackerLocation.getAltitude());
        values.put("bearing", trackerLocation.getBearing());
        values.put("speed", trackerLocation.getSpeed());
        values.put("accuracy", trackerLocation.getAccuracy());
        values.put("provider", trackerLocation.getProvider());
        values.put("createdat", trackerLocation.getCreatedAt());

        return values;
    }

    /**
     * No waypointId is written. Inserts leave the id to the provider, and updates find the row
     * through their own where clause.
     */
    private ContentValues createWaypointContentValues(WayPoint wayPoint) {

        ContentValues values = new ContentValues();

        values.put("trackId", wayPoint.getTrackId());
        values.put("locationId", wayPoint.getLocationId());
        values.put("title", wayPoint.getTitle());
        values.put("description", wayPoint.getDescription());
        values.put("contentType", wayPoint.getContentType());
        values.put("contentId", wayPoint.getContentId());
        values.put("type", wayPoint.getType());
        values.put("address", wayPoint.getAddress());

        return values;
    }

    /**
     * Track point rows are removed only when getTrack finds the track row, but waypoint cleanup
     * runs either way.
     */
    private void deleteTrackPointsAndWaypoints(Context context, long trackId) {
        Track track = getTrack(trackId);
        if (track != null) {
            contentResolver.delete(TrackerLocationContract.TrackerLocationEntry.CONTENT_URI, "trackId=?",
                    new String[]{Long.toString(trackId)});
        }
        deleteWaypoints(context, trackId);
    }

    private void deleteWaypoints(Context context, long trackId) {
        Cursor cursor = null;
        try {
            // lastWaypointId -1 and limit -1 select every waypoint of the track, whatever its id.
            cursor = getWaypointCursor(trackId, -1, -1);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    int index;

                    index = cursor.getColumnIndexOrThrow("waypointId");
                    // Inside a do-while, continue jumps to the while condition, so moveToNext
                    // still runs and the loop cannot get stuck on this row.
                    if (cursor.isNull(index)) {
                        continue;
                    }

                    // The POI and photo rows are removed while the waypoint rows still exist,
                    // because their locationId and contentId are read from those rows.
                    index = cursor.getColumnIndexOrThrow("locationId");
                    if (!cursor.isNull(index)) {
                        long locationId = cursor.getLong(index);
                        contentResolver.delete(POILocationContract.POILocationEntry.CONTENT_URI,
                                "locationId=?",
                                new String[]{Long.toString(locationId)}
                                );
                    }

                    index = cursor.getColumnIndexOrThrow("contentType");
                    if (!cursor.isNull(index)) {
                        int contentType = cursor.getInt(index);
                        // content type 1 is a photo
                        if (contentType == WayPoint.CONTENT_TYPE_PHOTO) {
                            // Only photo content is deleted here. Waypoints of other content types
                            // keep their content rows.
                            index = cursor.getColumnIndexOrThrow("contentId");
                            if (!cursor.isNull(index)) {
                                long contentId = cursor.getLong(index);
                                contentResolver.delete(PhotoContentContract.PhotoContentEntry.CONTENT_URI,
                                        "contentId=?",
                                        new String[] {Long.toString(contentId)});
                            }

                        }
                    }
                } while(cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so it is released even if one of the deletes inside
            // the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // All waypoint rows of the track go in one call, made only after the cursor over them is
        // closed.
        contentResolver.delete(WaypointContract.WaypointEntry.CONTENT_URI,
                "trackId=?",
                new String[]{Long.toString(trackId)});

        // The track's photo folder is removed from disk after the database rows are gone.
        deleteDirectoryRecurse(context, TrackMyTrip.getTrackPhotosFolder(trackId));
    }

    private void deleteDirectoryRecurse(Context context, File file) {
        // Children are deleted before their parent, because File.delete fails on a directory that
        // is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteDirectoryRecurse(context, f);
            }
        }
        if (file.exists()) {
            file.delete();
            // Each path is passed to the media scanner after its delete, so the media index can
            // drop the removed file.
            TrackMyTrip.mediaScanFile(file.getAbsolutePath());
        }
    }

    @Override
    public void deleteTrack(Context context, long trackId) {
        // Child rows and files go first; the track row itself is deleted last.
        deleteTrackPointsAndWaypoints(context, trackId);
        contentResolver.delete(TrackContract.TrackEntry.CONTENT_URI, "trackId=?",
                new String[]{Long.toString(trackId)});
    }

    @Override
    public void deleteWaypoint(Context context, long waypointId) {
        // The row is read first to get its locationId and contentId. If no row is found, only the
        // final waypoint delete runs.
        WayPoint waypoint = getWaypoint(waypointId);
        if (waypoint != null) {
            contentResolver.delete(POILocationContract.POILocationEntry.CONTENT_URI,
                    "locationId=?",
                    new String[]{Long.toString(waypoint.getLocationId())}
                    );

            // content type 1 is a photo
            if (waypoint.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
                contentResolver.delete(
                        PhotoContentContract.PhotoContentEntry.CONTENT_URI,
                        "contentId=?",
                        new String[]{Long.toString(waypoint.getContentId())}
                        );
            }
        }

        contentResolver.delete(WaypointContract.WaypointEntry.CONTENT_URI,
                "waypointId=?",
                new String[]{Long.toString(waypointId)});
    }

    @Override
    public Track getTrack(long trackId) {
        // A negative id returns null without touching the provider.
        if (trackId < 0) {
            return null;
        }

        Cursor cursor = null;
        Track track = null;
        try {
            cursor = getTrackCursor(
                    null,
                    "trackId=?",
                    new String[] { Long.toString(trackId) }, "trackId"
            );
            if (cursor != null) {
                // Only the first row is used; a missing row leaves track null.
                if (cursor.moveToNext()) {
                    track = createTrack(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return track;
    }

    @Override
    public WayPoint getWaypoint(long waypointId) {
        if (waypointId < 0) {
            return null;
        }

        Cursor cursor = null;
        WayPoint waypoint = null;
        try {
            // A limit of 1 means at most one row is fetched for the id.
            cursor = getWaypointCursor(
                    null,
                    "waypointId=?",
                    new String[]{Long.toString(waypointId)},
                    "waypointId",
                    1
            );
            if (cursor != null && cursor.moveToFirst()) {
                waypoint = createWaypoint(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return waypoint;
    }

    @Override
    public Uri insertTrack(Track track) {

        // The track row goes first: the statistics row takes its trackId from getTrack().getId(),
        // which is set from the new row. Only the track insert's Uri is returned.
        ContentValues contentValues = createTrackContentValues(track);
        Uri uri = contentResolver.insert(TrackContract.TrackEntry.CONTENT_URI, contentValues);
        // parseId reads the number at the end of the returned Uri, so a Uri ending in /42 gives
        // the track id 42. The statistics row below depends on this id.
        track.setId(ContentUris.parseId(uri));

        TrackStatistics trackStatistics = track.getTrackStatistics();
        contentValues = createStatisticsContentValues(trackStatistics);
        contentResolver.insert(TrackStatisticsContract.TrackStatisticsEntry.CONTENT_URI, contentValues);
        return uri;
    }

    @Override
    public Uri insertTrackLocation(TrackerLocation trackerLocation, long trackId) {
        ContentValues contentValues = createTrackLocationContentValues(trackerLocation, trackId);
        Uri uri = contentResolver.insert(TrackerLocationContract.TrackerLocationEntry.CONTENT_URI, contentValues);
        return uri;
    }

    @Override
    public Uri insertWaypoint(WayPoint waypoint) {
        // The id is reset to -1 before the insert. The returned Uri is not parsed back, so the
        // object keeps -1 after this call.
        waypoint.setId(-1);
        ContentValues contentValues = createWaypointContentValues(waypoint);
        Uri uri = contentResolver.insert(WaypointContract.WaypointEntry.CONTENT_URI, contentValues);
        return uri;
    }

    @Override
    public void updateTrack(Track track) {
        // Update track details
        ContentValues contentValues = createTrackContentValues(track);
        // The track row is matched by the object's id, so that id must belong to a stored row or
        // nothing changes.
        contentResolver.update(TrackContract.TrackEntry.CONTENT_URI, contentValues,
                "trackId=?",
                new String[]{Long.toString(track.getId())});

        // Update track statistics details
        TrackStatistics trackStatistics = track.getTrackStatistics();
        contentValues = createStatisticsContentValues(trackStatistics);
        // The statistics row is matched by its trackId.
        contentResolver.update(TrackStatisticsContract.TrackStatisticsEntry.CONTENT_URI, contentValues,
                "trackId=?",
                new String[]{Long.toString(track.getId())});

    }

    @Override
    public boolean updateWaypoint(WayPoint waypoint) {
        ContentValues contentValues = createWaypointContentValues(waypoint);
        int wptCnt = contentResolver.update(WaypointContract.WaypointEntry.CONTENT_URI, contentValues,
                "waypointId=?",
                new String[]{Long.toString(waypoint.getId())});

        // Returns true only when exactly one row changed. A missing waypointId gives 0 rows and
        // returns false.
        return (wptCnt == 1);
    }

}
