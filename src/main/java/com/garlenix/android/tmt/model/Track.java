/*
 * Models one recorded trip: a row in the tracks content provider, plus the segments, tracker
 * locations, waypoints and statistics stored under its id. The static builders read the current
 * cursor row into a Track and then load its statistics. store inserts a row and reads it back, so
 * the Track it returns carries the id the provider assigned. trackingStarted, trackingPaused and
 * trackingStopped move the status code among 1001, 1003 and 1002 and open or close segments, whose
 * start and stop indices come from the statistics' location count. Adding locations or waypoints
 * writes through the provider and then updates the shared TrackStatistics, and update persists the
 * row after closing the current segment.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.content.contract.TrackContract.TrackEntry;
import com.garlenix.android.tmt.gis.GisUtils;
import com.garlenix.android.tmt.gis.LatLonBoundingBox;
import com.garlenix.android.tmt.utils.KeyValue;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    private static final String LOGTAG = "Track";

    /**
     * Keys of the KeyValue pairs that getOperations builds; callers match the chosen pair by these
     * strings, so changing a value changes what they must compare against.
     */
    public static final String OP_EDIT_TRACK_INFO = "edit";
    public static final String OP_DELETE_TRACK = "delete_track";
    public static final String OP_UPLOAD_TRACK = "upload";
    public static final String OP_EXPORT_TRACK = "export";
    public static final String OP_DEBUG_ROUTE = "debugRoute";

    private long id;
    /**
     * Kept in memory only: createTrackContentValues does not write it, so a Track built from the
     * database always starts inactive until setActiveTrack or trackingStarted sets it.
     */
    private boolean activeTrack = false;
    /**
     * The constructor sets 1000; trackingStarted sets 1001, trackingStopped 1002 and
     * trackingPaused 1003, and the segment-closing checks compare against these exact values.
     */
    private int status;
    private String title = "";
    private String description = "";
    private long createdAt;
    private long trackingStartedAt;
    private long trackingStoppedAt;
    private long uploadedAt;
    private String remoteId = "";
    private int activity = 0;
    private String driveId;
    /**
     * Stays -1 when the stored column is null, because build only calls the setter for non-null
     * columns.
     */
    private long modifiedTime = -1;
    private boolean sharedWithMe = false;
    private String sharedOwner = "";

    /**
     * Used for every content resolver call, resource lookup and statistics build made by this
     * instance.
     */
    private Context mContext;
    /**
     * Shared by all statistic getters; the constructor creates an empty one, which
     * loadTrackStatistics replaces with one built from stored data.
     */
    private TrackStatistics mTrackStatistics;

    /**
     * Queries the per-id URI and builds from the first row only; returns null when the cursor is
     * null or empty. The finally block closes the cursor even after the early return, so the Track
     * must not depend on the cursor staying open.
     */
    public static synchronized Track build(long trackId, Context context) {
        Cursor cursor =
                context.getContentResolver().query(TrackEntry.getContentUri(String.valueOf(trackId)), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return build(cursor, context);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the cursor's current row without moving it. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the fourteen columns is missing from the projection, so
     * callers must query all of them.
     */
    public static synchronized Track build(Cursor cursor, Context context) {
        if (cursor != null) {
            int idIdx = cursor.getColumnIndexOrThrow("trackId");
            int statusIdx = cursor.getColumnIndexOrThrow("status");
            int titleIdx = cursor.getColumnIndexOrThrow("title");
            int descriptionIdx = cursor.getColumnIndexOrThrow("description");
            int createdAtIdx = cursor.getColumnIndexOrThrow("createdat");
            int trackingStartedAtIdx = cursor.getColumnIndexOrThrow("startedat");
            int trackingStoppedAtIdx = cursor.getColumnIndexOrThrow("stoppedat");
            int uploadedAtIdx = cursor.getColumnIndexOrThrow("uploadedat");
            int remoteIdIdx = cursor.getColumnIndexOrThrow("remoteId");
            int activityIdx = cursor.getColumnIndexOrThrow("activity");
            int gDriveIdx = cursor.getColumnIndexOrThrow("driveId");
            int modifiedTimeIdx = cursor.getColumnIndexOrThrow("modifiedtime");
            int sharedWithMeIdx = cursor.getColumnIndexOrThrow("sharedwithme");
            int sharedOwnerIdx = cursor.getColumnIndexOrThrow("sharedOwner");

            // Starts from the constructor defaults, so each null column leaves that default in
            // place, for example status 1000 or an empty title.
            Track item = new Track(context);

            if (!cursor.isNull(idIdx)) {
                item.setId(cursor.getLong(idIdx));
            }

            if (!cursor.isNull(statusIdx)) {
                item.setStatus(cursor.getInt(statusIdx));
            }

            if (!cursor.isNull(titleIdx)) {
                item.setTitle(cursor.getString(titleIdx));
            }

            if (!cursor.isNull(descriptionIdx)) {
                item.setDescription(cursor.getString(descriptionIdx));
            }

            if (!cursor.isNull(createdAtIdx)) {
                item.setCreatedAt(cursor.getLong(createdAtIdx));
            }

            if (!cursor.isNull(trackingStartedAtIdx)) {
                item.setTrackingStartedAt(cursor.getLong(trackingStartedAtIdx));
            }

            if (!cursor.isNull(trackingStoppedAtIdx)) {
                item.setTrackingStoppedAt(cursor.getLong(trackingStoppedAtIdx));
            }

            if (!cursor.isNull(uploadedAtIdx)) {
                item.setUploadedAt(cursor.getLong(uploadedAtIdx));
            }

            if (!cursor.isNull(remoteIdIdx)) {
                item.setRemoteId(cursor.getString(remoteIdIdx));
            }

            if (!cursor.isNull(activityIdx)) {
                item.setActivity(cursor.getInt(activityIdx));
            }

            if (!cursor.isNull(gDriveIdx)) {
                item.setDriveId(cursor.getString(gDriveIdx));
            }

            if (!cursor.isNull(modifiedTimeIdx)) {
                item.setModifiedTime(cursor.getLong(modifiedTimeIdx));
            }

            if (!cursor.isNull(sharedWithMeIdx)) {
                // Stored as an integer, and only the value 1 counts as true; 0 or any other number
                // yields false.
                item.setSharedWithMe(cursor.getInt(sharedWithMeIdx) == 1);
            }

            if (!cursor.isNull(sharedOwnerIdx)) {
                item.setSharedOwner(cursor.getString(sharedOwnerIdx));
            }

            // Must come after setId, because the statistics are loaded for this track's id; it
            // replaces the empty statistics object created by the constructor.
            item.loadTrackStatistics();

            return item;
        }

        return null;
    }

    /**
     * Walks every row from the first and never returns null: a null or empty cursor gives an empty
     * list. The cursor is left positioned after the last row and is not closed here.
     */
    public static synchronized List<Track> buildTracksFromCursor(Cursor cursor, Context context, boolean buildTrackStatistics) {
        List<Track> tracks = new ArrayList<Track>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Track track = Track.build(cursor, context);

                // update() also writes the track row back and forces a statistics recalculation,
                // so a true flag costs one provider update per track.
                if (buildTrackStatistics) {
                    track.update();
                }

                tracks.add(track);

            } while (cursor.moveToNext());
        }

        return tracks;
    }

    /**
     * Leaves out trackId, so the same values serve an insert, where the provider assigns the id,
     * and an update, where the id is carried in the URI. activeTrack is not persisted either.
     */
    private final static ContentValues createTrackContentValues(Track track) {
        final ContentValues values = new ContentValues();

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
        // Java autoboxes the boolean to Boolean, which ContentValues stores; build reads the
        // column back as an int and compares it with 1.
        values.put("sharedwithme", track.isSharedWithMe());
        values.put("sharedOwner", track.getSharedOwner());

        return values;
    }

    /**
     * Counts rows by running a full query on the tracks URI; a null cursor yields 0.
     */
    public static synchronized int getStoredTracksCnt(Context context) {
        Cursor cursor = context.getContentResolver().query(TrackEntry.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private void loadTrackStatistics() {
        mTrackStatistics = TrackStatistics.build(this, mContext);
    }

    /**
     * Emits one JSON object per location, in list order, with createdAt formatted by the shared
     * exporter formatter; an empty list gives an empty array.
     */
    public static JSONArray locations2JSON(List<TrackerLocation> trackerLocations) throws JSONException {
        JSONArray locJSON = new JSONArray();

        for (int i = 0; i < trackerLocations.size(); i++) {
            JSONObject trackPoint = new JSONObject();

            trackPoint.put("latitude", trackerLocations.get(i).getLatitude());
            trackPoint.put("longitude", trackerLocations.get(i).getLongitude());
            trackPoint.put("accuracy", trackerLocations.get(i).getAccuracy());
            trackPoint.put("speed", trackerLocations.get(i).getSpeed());
            trackPoint.put("altitude", trackerLocations.get(i).getAltitude());
            trackPoint.put("bearing", trackerLocations.get(i).getBearing());
            Date d = new Date(trackerLocations.get(i).getCreatedAt());
            trackPoint.put("createdAt", TrackMyTrip.EXPORTER_FORMATTER.format(d));

            locJSON.put(trackPoint);
        }

        return locJSON;
    }

    /**
     * The passed track is only used as a value source and its id is not updated. The returned
     * object is a fresh instance read back from the new row, with the provider id and loaded
     * statistics, or null if the insert returned no URI or the row cannot be read.
     */
    public static synchronized Track store(Track track, Context context) {
        final ContentValues values = createTrackContentValues(track);

        // Create a new row.
        final Uri newUri = context.getContentResolver().insert(TrackEntry.CONTENT_URI, values);

        if (newUri != null) {
            Cursor cursor = context.getContentResolver().query(newUri, null, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return Track.build(cursor, context);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * A non-null statistics object from the start lets getters such as getDistance work on a Track
     * that has not been stored yet.
     */
    public Track(Context context) {
        mContext = context;
        status = 1000;
        mTrackStatistics = new TrackStatistics(mContext, this);
    }

    /**
     * Does nothing on null or empty input, and does not assign this track's id to the segments, so
     * callers must set it beforehand.
     */
    public void addSegments(List<Segment> segments) {
        if (segments == null || segments.size() == 0) {
            return;
        }
        long newSegments = Segment.bulkInsert(segments, this.mContext);
        Log.d(LOGTAG, "Track segments bulk insert inserted " + newSegments + " segments of " + segments.size() + " segments");
    }

    /**
     * Only a location strictly newer than the last valid stored one is kept. For example, if the
     * last stored one was created at 1000 ms, a location at 1000 is dropped and one at 1001 is
     * stored.
     */
    public void addTrackLocation(final TrackerLocation trackerLocation) {
        TrackerLocation last = TrackerLocation.getLastValidTrackLocation(this.id, this.mContext);

        if (last == null || last.getCreatedAt() < trackerLocation.getCreatedAt()) {
            TrackerLocation.insert(trackerLocation, this.mContext);
            // The segment is stretched using the statistics location count as it stands before the
            // incremental statistics update on the next line sees the new location.
            updateCurrentSegment();
            mTrackStatistics.update(trackerLocation.toLocation());
        }
    }

    /**
     * Unlike addTrackLocation, this applies no timestamp filter and does not touch the current
     * segment; the statistics are recalculated from stored data after the bulk insert.
     */
    public void addTrackLocations(List<TrackerLocation> trackerLocations) {
        if (trackerLocations == null || trackerLocations.size() == 0) {
            return;
        }
        long newLocations = TrackerLocation.bulkInsert(trackerLocations, this.mContext);
        Log.d(LOGTAG,
                "Track location bulk insert inserted " + newLocations + " locations of " + trackerLocations.size()
                        + " locations");
        calculateTrackStatistics();
    }

    /**
     * Returns null without storing anything when the waypoint has no location. Otherwise the
     * location is inserted first, because the waypoint row needs the new location id parsed from
     * the last path segment of the returned URI.
     */
    public WayPoint addWaypoint(WayPoint wayPoint) {
        POILocation poiLocation = wayPoint.getLocation();

        if (poiLocation == null) {
            return null;
        }

        wayPoint.setTrackId(this.id);

        Uri newUri = POILocation.insert(poiLocation, this.mContext);

        poiLocation.setId(Long.valueOf(newUri.getLastPathSegment()));
        wayPoint.setLocation(poiLocation);

        WayPoint.insert(wayPoint, this.mContext);

        // update track statistics
        mTrackStatistics.setWayPointCnt(mTrackStatistics.getWayPointCnt() + 1);
        mTrackStatistics.update(true);

        return wayPoint;
    }

    /**
     * The track id is set on every waypoint, including those skipped for having no location. Only
     * the kept ones are bulk-inserted and added to the count, and the count grows by the list size
     * rather than by the number the insert reports.
     */
    public void addWaypoints(List<WayPoint> waypointList) {
        List<WayPoint> list = new ArrayList<WayPoint>();
        for (final WayPoint wayPoint : waypointList) {
            wayPoint.setTrackId(this.id);

            POILocation poiLocation = wayPoint.getLocation();

            if (poiLocation == null) {
                continue;
            }

            Uri newUri = POILocation.insert(poiLocation, this.mContext);

            poiLocation.setId(Long.valueOf(newUri.getLastPathSegment()));

            list.add(wayPoint);
        }

        long newWaypoints = WayPoint.bulkInsert(list, mContext);
        Log.d(LOGTAG, "Track waypoints bulk insert inserted " + newWaypoints + " waypoints of " + list.size() + " waypoints");

        // update track statistics
        mTrackStatistics.setWayPointCnt(mTrackStatistics.getWayPointCnt() + list.size());
        mTrackStatistics.update(true);
    }

    public void calculateTrackStatistics() {
        mTrackStatistics.update(true);
    }

    /**
     * Removes the dependent rows for this id (segments, locations, waypoints and statistics)
     * before the track row itself, so the id must already be set. The flag is passed on so that
     * waypoint deletion also removes images on disk.
     */
    public synchronized void delete(boolean deleteImages) {
        // delete segments
        Segment.deleteByTrackId(this.id, this.mContext);

        // delete locations
        TrackerLocation.deleteByTrackId(this.id, this.mContext);

        // delete waypoints - if there are any pictures - also delete on disk
        WayPoint.deleteByTrackId(this.id, this.mContext, deleteImages);

        // delete statistics
        TrackStatistics.deleteByTrackId(this.id, this.mContext);

        // delete track
        int deleted = mContext.getContentResolver().delete(TrackEntry.getContentUri(String.valueOf(id)), null, null);
        Log.d(LOGTAG, "Delete track " + id + " affected rows=" + deleted);
    }

    public int getActivity() {
        return activity;
    }

    public float getAvgSpeed() {
        return mTrackStatistics.getAvgSpeed();
    }

    /**
     * Loads every stored location to compute the box; returns null when the track has none, which
     * toJSON relies on to omit the boundingBox key.
     */
    public LatLonBoundingBox getBoundingBox() {
        List<Location> location = getTrackLocations();

        if (location.size() > 0) {
            return GisUtils.calcBoundingBox(location);
        }
        return null;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Treats the last segment, in the order Segment.getSegments returns them, as the current one;
     * returns null when the track has none, so updateCurrentSegment then does nothing.
     */
    public Segment getCurrentSegment() {
        List<Segment> segments = getSegments();
        if (segments.size() > 0) {
            return segments.get(segments.size() - 1);
        }

        return null;
    }

    public String getDescription() {
        return description;
    }

    public float getDistance() {
        return mTrackStatistics.getTotalDistance();
    }

    public String getDriveId() {
        return driveId;
    }

    public long getDuration() {
        return mTrackStatistics.getDuration();
    }

    public float getElevationGain() {
        return mTrackStatistics.getElevationGain();
    }

    public float getElevationLoss() {
        return mTrackStatistics.getElevationLoss();
    }

    public long getId() {
        return id;
    }

    /**
     * Converts the newest valid stored location to an android Location, or returns null when there
     * is none.
     */
    public Location getLastValidTrackLocation() {
        TrackerLocation trackerLocation = TrackerLocation.getLastValidTrackLocation(this.id, this.mContext);
        if (trackerLocation != null) {
            return trackerLocation.toLocation();
        }

        return null;
    }

    public float getMaxElevation() {
        return mTrackStatistics.getMaxElevation();
    }

    public float getMaxSpeed() {
        return mTrackStatistics.getMaxSpeed();
    }

    public float getMinElevation() {
        return mTrackStatistics.getMinElevation();
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getMovingTime() {
        return mTrackStatistics.getMovingTime();
    }

    /**
     * Edit details is always offered; delete and export only while the track is not active, and
     * upload additionally only when TrackerStateManager reports uploading current locations
     * enabled. Labels come from the passed context, while the state manager uses the instance
     * context.
     */
    public final List<KeyValue> getOperations(Context context) {
        List<KeyValue> operations = new ArrayList<KeyValue>();

        operations.add(new KeyValue(Track.OP_EDIT_TRACK_INFO, context.getResources().getString(R.string.ctx_edit_details)));

        if (!activeTrack) {

            operations.add(
                    new KeyValue(Track.OP_DELETE_TRACK, context.getResources().getString(R.string.ctx_delete)));

            operations.add(
                    new KeyValue(Track.OP_EXPORT_TRACK, context.getResources().getString(R.string.ctx_export)));

            TrackerStateManager stateManager = new TrackerStateManager(mContext);
            if (stateManager.getUploadCurrentLocations()) {
                operations.add(
                        new KeyValue(Track.OP_UPLOAD_TRACK, context.getResources().getString(R.string.ctx_upload)));
            }
        }

        return operations;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public long getRestTime() {
        return mTrackStatistics.getRestTime();
    }

    /**
     * Runs a fresh segment query on each call rather than using cached statistics.
     */
    public int getSegmentCnt() {
        return getSegments().size();
    }

    public final List<Segment> getSegments() {
        return Segment.getSegments(this.id, this.mContext);
    }

    public String getSharedOwner() {
        return sharedOwner;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public List<Location> getTrackLocations() {
        List<TrackerLocation> locations = getTrackerLocations();
        List<Location> result = new ArrayList<Location>();

        for (TrackerLocation trackerLocation : locations) {
            result.add(trackerLocation.toLocation());
        }

        return result;
    }

    /**
     * Reads the count cached in the statistics, which newSegment and updateCurrentSegment use as
     * location indices; getTrackedLocationsCnt below queries the store directly instead.
     */
    public int getTrackLocationsCnt() {
        return mTrackStatistics.getLocationCnt();
    }

    public TrackStatistics getTrackStatistics() {
        return mTrackStatistics;
    }

    public final int getTrackedLocationsCnt() {
        return TrackerLocation.getTrackerLocationCnt(this.id, this.mContext);
    }

    public final List<TrackerLocation> getTrackerLocations() {
        return TrackerLocation.getTrackerLocations(id, this.mContext);
    }

    public long getTrackingStartedAt() {
        return trackingStartedAt;
    }

    public long getTrackingStoppedAt() {
        return trackingStoppedAt;
    }

    /**
     * Builds one "label: value" entry per statistic and appends the separator after each one,
     * including the last. Distance units are chosen from the distance value itself, while speed
     * and altitude units come only from the context.
     */
    public String getTripStatistics(String separator) {
        String string = "";
        string += (mContext.getResources().getString(R.string.label_track_created) + ": " +
                TrackMyTrip.formatDateTime(this.getCreatedAt()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_departure) + ": " +
                TrackMyTrip.formatDateTime(this.getTrackingStartedAt()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_arrival) + ": " +
                TrackMyTrip.formatDateTime(this.getTrackingStoppedAt()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_duration) + ": " +
                TrackMyTrip.formatDurationFromMilliseconds(this.getDuration()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_moving_time) + ": " +
                TrackMyTrip.formatDurationFromMilliseconds(this.getMovingTime()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_distance) + ": " +
                UnitsUtils.formatDistance(mContext, this.getDistance(), false) +
                UnitsUtils.getDistanceUnits(mContext, this.getDistance()) + separator);
        string += (mContext.getResources().getString(R.string.label_track_max_speed) + ": " +
                UnitsUtils.formatSpeed(mContext, this.getMaxSpeed(), false) + UnitsUtils.getSpeedUnit(mContext) + separator);
        string += (mContext.getResources().getString(R.string.label_track_avg_speed) + ": " +
                UnitsUtils.formatSpeed(mContext, this.getAvgSpeed(), false) + UnitsUtils.getSpeedUnit(mContext) + separator);
        string += (mContext.getResources().getString(R.string.view_track_item_elevation_min) + ": " +
                UnitsUtils.formatAltitude(mContext, this.getMinElevation(), false) +
                UnitsUtils.getAltitudeUnits(mContext) + separator);
        string += (mContext.getResources().getString(R.string.view_track_item_elevation_max) + ": " +
                UnitsUtils.formatAltitude(mContext, this.getMaxElevation(), false) +
                UnitsUtils.getAltitudeUnits(mContext) + separator);
        string += (mContext.getResources().getString(R.string.view_track_item_elevation_gain) + ": " +
                UnitsUtils.formatAltitude(mContext, this.getElevationGain(), false) +
                UnitsUtils.getAltitudeUnits(mContext) + separator);
        string += (mContext.getResources().getString(R.string.view_track_item_elevation_loss) + ": " +
                UnitsUtils.formatAltitude(mContext, this.getElevationLoss(), false) +
                UnitsUtils.getAltitudeUnits(mContext) + separator);
        return string;
    }

    public long getUploadedAt() {
        return uploadedAt;
    }

    public int getWayPointCnt() {
        return mTrackStatistics.getWayPointCnt();
    }

    public List<WayPoint> getWaypoints() {
        return WayPoint.getWaypointByTrackId(this.id, this.mContext);
    }

    public boolean isActiveTrack() {
        return activeTrack;
    }

    public boolean isSharedWithMe() {
        return sharedWithMe;
    }

    /**
     * Opens a segment whose start index is the current location count. For example, with 10
     * locations stored, the new segment starts at index 10, the position the next location will
     * take.
     */
    public void newSegment() {
        // add segment
        final long locationCnt = this.getTrackLocationsCnt();

        long now = System.currentTimeMillis();

        Segment segment = new Segment(mContext);
        segment.setTrackId(this.id);
        segment.setStartedAt(now);
        // A stop time of 0 and a stop index of -1 mark the segment as open until
        // updateCurrentSegment fills them in.
        segment.setStoppedAt(0);
        // The long count is narrowed to int for the index field.
        segment.setStartIdx((int) locationCnt);

        // We cannot determine upfront where the segment ends
        segment.setStopIdx(-1);

        if (TrackMyTrip.DEBUG) {
            Log.d(LOGTAG, "newSegment:  start = " + segment.getStartIdx() + " stop = " + segment.getStopIdx());
        }

        Uri segmentUri = Segment.insert(segment, this.mContext);
        // Assumes the insert returns a URI; its last segment is the new segment id, logged here.
        Log.d(LOGTAG, "Segment stored via content provider: id=" + segmentUri.getLastPathSegment());
    }

    public void setActiveTrack(boolean activeTrack) {
        this.activeTrack = activeTrack;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        // Null is turned into an empty string, so getDescription never returns null; setTitle does
        // the same, while the other string setters store null as given.
        this.description = null != description ? description : "";
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setSharedOwner(String sharedOwner) {
        this.sharedOwner = sharedOwner;
    }

    public void setSharedWithMe(boolean sharedWithMe) {
        this.sharedWithMe = sharedWithMe;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = null != title ? title : "";
    }

    public void setTrackingStartedAt(long localTrackingStartedAt) {
        this.trackingStartedAt = localTrackingStartedAt;
    }

    public void setTrackingStoppedAt(long localTrackingStoppedAt) {
        this.trackingStoppedAt = localTrackingStoppedAt;
    }

    public void setUploadedAt(long uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    /**
     * Reads the stored locations here and again inside getBoundingBox. The active flag is true
     * while trackingStoppedAt is 0 or negative, the state trackingStarted sets and trackingStopped
     * replaces with the current time.
     */
    public JSONObject toJSON() throws JSONException {
        List<TrackerLocation> trackerLocations = getTrackerLocations();
        JSONArray locJSON = Track.locations2JSON(trackerLocations);

        JSONObject trackJSON = new JSONObject();

        trackJSON.put("localId", this.getId());
        trackJSON.put("trackTitle", this.getTitle());
        trackJSON.put("trackDescription", this.getDescription());
        Date d = new Date(this.getCreatedAt());
        trackJSON.put("createdAt", TrackMyTrip.EXPORTER_FORMATTER.format(d));
        trackJSON.put("active", (trackingStoppedAt <= 0));

        // bbox
        LatLonBoundingBox bbox = this.getBoundingBox();
        if (bbox != null) {
            JSONObject bboxJSON = new JSONObject();
            bboxJSON.put("latMin", bbox.lat_min);
            bboxJSON.put("latMax", bbox.lat_max);
            bboxJSON.put("lonMin", bbox.lon_min);
            bboxJSON.put("lonMax", bbox.lon_max);

            trackJSON.put("boundingBox", bboxJSON);
        }

        trackJSON.put("trackPoints", locJSON);

        return trackJSON;
    }

    @Override
    public String toString() {
        return this.title + "\n" + " tack id: " + this.id + "\n" + " description: " + this.description
                + "\n" +
                " created at: " + this.createdAt;
    }

    /**
     * The open segment is closed only if tracking was running (status 1001), so pausing twice, or
     * pausing a stopped track, does not move its stop index.
     */
    public void trackingPaused() {
        if (this.status == 1001) {
            this.updateCurrentSegment();
        }

        this.status = 1003;
        this.activeTrack = false;
    }

    /**
     * The status is set before the checks below, and statistics are recalculated on every start or
     * resume. When resuming from a pause no new segment is opened, so later updateCurrentSegment
     * calls keep extending the segment that the pause closed.
     */
    public void trackingStarted(boolean resumedFromPause) {
        this.status = 1001;
        calculateTrackStatistics(); // on every start/resume re-calculate track statistics

        if (!resumedFromPause) {
            // The start time is only set when it is still 0, so restarting a previously stopped
            // track keeps its original departure time while its stop time is reset and a new
            // segment begins.
            if (this.trackingStartedAt == 0 && this.status != 1003) {
                this.trackingStartedAt = System.currentTimeMillis(); // set the track "virtual" started-at
            }
            this.trackingStoppedAt = 0; // set the track "virtual" stopped-at to "To be determined"
            this.newSegment();
        }

        this.activeTrack = true;
    }

    /**
     * Like trackingPaused, this closes the segment only when tracking was running; the stop time
     * is always set to now, which makes toJSON report the track as inactive.
     */
    public void trackingStopped() {
        if (this.status == 1001) {
            this.updateCurrentSegment();
        }

        this.status = 1002;
        this.trackingStoppedAt = System.currentTimeMillis(); // set the track "virtual" stopped-at
        this.activeTrack = false;
    }

    /**
     * Closes the current segment first, so the stored segment indices match the location count
     * before the track row is written and a forced statistics update runs.
     */
    public synchronized void update() {
        updateCurrentSegment();

        final ContentValues values = createTrackContentValues(this);

        int updated = mContext.getContentResolver().update(
                TrackEntry.getContentUri(String.valueOf(this.getId())),
                values, null, null);
        Log.d(LOGTAG, "Update track " + this.getId() + " updated rows=" + updated);

        updateStatistics(true);
    }

    /**
     * Sets the stop index to the last location index under the current statistics count. For
     * example, a segment started at 10 with 15 locations counted gets stop index 14. With no
     * locations counted the stop index becomes -1.
     */
    public void updateCurrentSegment() {
        Segment segment = this.getCurrentSegment();

        if (segment != null) {
            final int locationCnt = this.getTrackLocationsCnt();
            long now = System.currentTimeMillis();

            segment.setStopIdx(locationCnt - 1);
            segment.setStoppedAt(now);

            Log.d(LOGTAG, "updateCurrentSegment:  start = " + segment.getStartIdx() + " stop = " + segment.getStopIdx());

            // Every call sets a new stop time, so the segment's stoppedAt reflects the most recent
            // close or update, not the first one.
            int updated = Segment.update(segment, this.mContext);
            Log.d(LOGTAG, "Update current segment " + this.getId() + " updated rows=" + updated);
        }
    }

    public synchronized void updateStatistics(boolean forceUpdate) {
        mTrackStatistics.update(forceUpdate);
    }

}
