/*
 * Keeps running statistics for one recorded track (distance, duration, moving time, speeds,
 * elevation gain, loss and extremes, location and waypoint counts), stores them as a row keyed by
 * track id through a content provider, and broadcasts them locally. Values come from three paths:
 * a stored row read by build(Cursor, ...), a full pass over the track's locations split by
 * segments in calcStatistics, or one new Location at a time in update(Location). Both computing
 * paths feed speeds and altitudes through smoothing buffers created with a factor of 10, so
 * maximum speed and elevation figures use averaged values rather than raw readings. Each
 * incremental update writes the row with update(false) and then sends an intent holding every
 * value; build(Track, Context) inserts a row only when no row for the track is found.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.chart.DoubleBuffer;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract.TrackStatisticsEntry;

import java.util.List;

/**
 * TrackStatistics model object
 */
public class TrackStatistics {
    private static final String LOGTAG = "TrackStatistics";
    /**
     * Intent broadcast definitions
     */
    public static final String STATISTICS_UPDATE = "com.garlenix.android.tmt.model.TrackStatistics.STATISTICS_UPDATE";
    /**
     * Extra keys written by signalizeStatistics: duration and moving time are put as long,
     * distance, speeds and elevations as float, and the two counts as int, so receivers must read
     * them with matching getters.
     */
    public static final String  INTENT_EXTRA_TRACKID = "trackId",
            INTENT_EXTRA_DURATION = "duration",
            INTENT_EXTRA_MOVINGTIME = "movingTime",
            INTENT_EXTRA_DISTANCE = "totalDistance",
            INTENT_EXTRA_MAXSPEED = "maxSpeed",
            INTENT_EXTRA_AVGSPEED = "avgSpeed",
            INTENT_EXTRA_ELEVATION_MAX = "elevationMax",
            INTENT_EXTRA_ELEVATION_MIN = "elevationMin",
            INTENT_EXTRA_LOCATIONCNT = "locationCnt",
            INTENT_EXTRA_WPTCNT = "wptCnt",
            INTENT_EXTRA_ELEVATION_GAIN = "elevationGain",
            INTENT_EXTRA_ELEVATION_LOSS = "elevationLoss";


    /*
    Constants for elevation and speed smoothing
     */
    private static final int ELEVATION_SMOOTHING_FACTOR = 10;
    private static final int SPEED_SMOOTHING_FACTOR = 10;

    /*
    Variables to constantly holds statistical values
     */
    private Context mContext;
    private long mDuration;
    private long mMovingTime;
    private float mTotalDistance;
    private float mMaxSpeed;
    private float mAvgSpeed;
    private float mSpeedSum;
    private int mLocationCnt;
    private int mWayPointCnt;
    private float mElevationGain;
    private float mElevationLoss;
    private float mMaxElevation;

    /**
     * Starting at Integer.MAX_VALUE lets the first smoothed altitude always become the minimum; if
     * no altitude above zero ever arrives, this value is what gets stored and broadcast.
     */
    private float mMinElevation = Integer.MAX_VALUE;

    private Track mTrack;

    /**
     *  variable to hold the current location to calculate time and speed interval
     */
    private Location mCurrentLocation;
    /**
     * Set only by the first location handed to update(Location), i.e. while no current location
     * exists yet.
     */
    private Location mFirstLocation;

    /*
    Buffers to calculate average elevation and speed over a period
     */
    private final DoubleBuffer speedBuffer = new DoubleBuffer(SPEED_SMOOTHING_FACTOR);
    private final DoubleBuffer elevationBuffer = new DoubleBuffer(ELEVATION_SMOOTHING_FACTOR);


    /**
     * returns the TrackStatistics of a partial TrackCursor
     */
    public static TrackStatistics build(Cursor cursor, Track track, Context context) {
        // The cursor must already be positioned on a row; a row that belongs to another track
        // yields null rather than mixed-up statistics.
        if (cursor.getLong(cursor.getColumnIndex("trackId"))
            != track.getId()) {
            return null;
        }
        // Only the stored totals are restored; the smoothing buffers and current location stay
        // empty, so a following update(Location) adds no distance or time for its first location
        // and restarts smoothing from scratch.
        TrackStatistics statistics = new TrackStatistics(context, track);
        statistics.setTotalDistance(
            cursor.getFloat(cursor.getColumnIndex("distance")));
        statistics.setDuration(
            cursor.getLong(cursor.getColumnIndex("duration")));
        statistics.setMovingTime(
            cursor.getLong(cursor.getColumnIndex("timervalue")));
        statistics.setMaxSpeed(cursor.getFloat(
            cursor.getColumnIndex("maxspeed")
        ));
        statistics.setAvgSpeed(cursor.getFloat(
            cursor.getColumnIndex("avgspeed")
        ));
        statistics.setLocationCnt(
            cursor.getInt(cursor.getColumnIndex("loccnt"))
        );
        statistics.setWayPointCnt(
            cursor.getInt(cursor.getColumnIndex("wptcnt"))
        );
        statistics.setElevationGain(
            cursor.getFloat(cursor.getColumnIndex("elevationgain"))
        );
        statistics.setElevationLoss(
            cursor.getFloat(cursor.getColumnIndex("elevationloss"))
        );
        statistics.setMinElevation(
            cursor.getFloat(cursor.getColumnIndex("elevationmin"))
        );
        statistics.setMaxElevation(
            cursor.getFloat(cursor.getColumnIndex("elevationmax"))
        );

        return statistics;
    }

    /**
     * Updates the trackstatistic object by entered field values
     * @param statistics the statistics to store
     * @param context the android context
     * @return the number of updated rows
     */
    public static int update(TrackStatistics statistics, Context context) {
        // The id is concatenated into the selection with no selection arguments, and every row
        // with that track id is overwritten.
        String selection = "trackId" + " = " + statistics.getTrack().getId();

        ContentValues values = createStatisticsContentValues(statistics);
        int affected = context.getContentResolver().update(TrackStatisticsEntry.CONTENT_URI, values, selection, null);
        Log.d(LOGTAG, "Update track statistic of track " + statistics.getTrack().getId() + " updated rows=" + affected );
        return affected;
    }

    /**
     * Loads the stored TrackStatistics of a track or creates, calculates and inserts a new one
     * @param track the track pre-loaded object
     * @param context the Android context
     * @return the statistics of the track
     */
    public static TrackStatistics build(Track track, Context context) {
        // A stored row is preferred; recomputing from the track's locations happens only on a
        // miss.
        TrackStatistics toReturn = getTrackStatisticsByTrack(track, context);
        if (toReturn == null) {
            // if still null create a new trackstatistic for this track
            toReturn = new TrackStatistics(context, track);
            // initialize recomputes and broadcasts before the insert, so listeners may receive
            // values before the row exists.
            toReturn.initialize();
            insert(toReturn, context);
        }
        return toReturn;
    }


    /**
     * constructs the actual TrackStatistics object from a given track
     * @param track the track object
     * @param context context to obtain resources
     */
    public TrackStatistics(Context context, Track track) {
        // The context is kept because persistence, the waypoint count query and broadcasting all
        // need it later.
        mContext = context;
        mTrack = track;
    }

    /**
     * Trigger the recalculation
     */
    public void initialize() {
        recalculate();
        signalizeStatistics();
    }


    /**
     * Update trackstatistic by location entry and trigger new signalisze
     * @param location the location which will be appended to the existing statistic
     */
    public synchronized void update(Location location) {
        // count all locations
        mLocationCnt++;
        // store speed sum for later average calculation
        mSpeedSum += location.getSpeed();
        // calculate smoothed speed over the last {SPEED_SMOOTHING_FACTOR} entries
        speedBuffer.setNext(location.getSpeed());
        // calculate max speed
        if (speedBuffer.getAverage() > mMaxSpeed) mMaxSpeed = (float) speedBuffer.getAverage();

        // update location altitude
        updateElevation(location.getAltitude());

        // calculate the distance
        if (mCurrentLocation != null) {
            // Moving time and duration grow by the same interval here, so getRestTime does not
            // change during incremental updates beyond whatever gap the starting values already
            // held.
            mTotalDistance += mCurrentLocation.distanceTo(location);
            // increase moving time
            mMovingTime += location.getTime() - mCurrentLocation.getTime();
            // increase duration
            mDuration += location.getTime() - mCurrentLocation.getTime();
        } else {
            // The first location contributes only its speed and altitude; distance and time need a
            // previous location.
            mFirstLocation = location;
        }

        // avg speed calculation
        if (mLocationCnt > 1) {
            // average speed from the cumulated distance and moving time in whole seconds
            if (mMovingTime >= 1000) {
                // Moving time is cut to whole seconds by integer division; e.g. 150 m over 2500 ms
                // gives 2500 / 1000 = 2 and 75.0. The >= 1000 guard avoids dividing by zero, and
                // under one second the previous average is kept.
                mAvgSpeed = mTotalDistance / (mMovingTime / 1000);
            }
        } else {
            // With a single location the best available average is that location's own reported
            // speed.
            mAvgSpeed = location.getSpeed();
        }

        // refresh current location
        mCurrentLocation = location;

        // update statistics
        update(false);

        // trigger broadcast
        signalizeStatistics();
    }

    /**
     * Optionally rebuilds every value from the track's locations, then writes the row; unlike
     * update(Location) it sends no broadcast.
     */
    public synchronized void update(boolean recalculate) {
        if (recalculate) {
            recalculate();
        }
        update(this, mContext);
    }

    /**
     * Calculate the actual stored track statistics by examining the stored locations
     */
    private synchronized void calcStatistics() {
        // Recomputes all values from scratch; only consecutive pairs inside a segment add
        // distance, time and speed samples.
        List<Location> trackLocations = mTrack.getTrackLocations();
        List<Segment> segments = mTrack.getSegments();

        float totalDist = (float)0.0;
        // The count is the whole list, including locations that fall outside every segment range.
        mLocationCnt = trackLocations.size();
        // Waypoints are counted from storage, not from the location list.
        mWayPointCnt = WayPoint.getTrackWaypointCnt(mTrack.getId(), mContext);

        mElevationGain = 0;
        mElevationLoss = 0;
        // Extremes, sums and buffers are reset so a repeated recalculation does not add onto
        // earlier results.
        mMinElevation = Integer.MAX_VALUE;
        mMaxElevation = 0;
        mSpeedSum = 0;
        elevationBuffer.reset();
        speedBuffer.reset();

        long stopMillis = 0;
        long movingTime = 0;
        float maxSpeed = (float) 0.0;

        // calculate the distance
        if (trackLocations.size() > 0) {
            for (Segment segment : segments) {
                // Runs pos from the segment start up to one before its end index, using stopIdx
                // when it is set (not -1) and within the list, otherwise the last index; e.g.
                // start 0, stop 3 gives pairs 0-1, 1-2, 2-3. Only the first location of each pair
                // feeds speed and altitude, so the segment's end location is never sampled.
                for (int pos = segment.getStartIdx();
                     pos < (segment.getStopIdx() != -1 && segment.getStopIdx() <= trackLocations.size() - 1 ? segment.getStopIdx() : trackLocations.size() - 1);
                     pos++)
                {
                    Location start = trackLocations.get(pos);
                    Location end = trackLocations.get(pos + 1);

                    totalDist += start.distanceTo(end);
                    // Each pair within a segment adds its time, as it adds its distance.
                    movingTime += end.getTime() - start.getTime();

                    // store speed sum for later average calculation
                    mSpeedSum += start.getSpeed();

                    // calculate smoothed speed over the last {SPEED_SMOOTHING_FACTOR} entries
                    speedBuffer.setNext(start.getSpeed());
                    // The maximum is taken over smoothed speeds, so a single spike is averaged
                    // with the preceding samples before being compared.
                    if (speedBuffer.getAverage() > maxSpeed) maxSpeed = (float) speedBuffer.getAverage();

                    // update elevation statistics
                    updateElevation(start.getAltitude());
                }
            }

            if (trackLocations.size() > 1) {
                // Duration spans the first to last location of the whole list, ignoring segments,
                // so gaps between segments show up as rest time.
                stopMillis = trackLocations.get(trackLocations.size() - 1).getTime();
                stopMillis -= trackLocations.get(0).getTime();
            }
        }

        mTotalDistance = totalDist;
        mMovingTime = movingTime;
        mDuration = stopMillis;
        // Same whole-second truncation as the incremental path; an empty list or under one second
        // of moving time gives 0.
        mAvgSpeed = (trackLocations.size() > 0 && mMovingTime >= 1000 ? mTotalDistance / (mMovingTime/1000) : (float)0.0);
        mMaxSpeed = maxSpeed;
    }

    private void recalculate() {
        calcStatistics();
    }

    public float getAvgSpeed() {
        return mAvgSpeed;
    }

    /**
     * Column names match those build(Cursor, ...) reads, so a stored row round-trips into the same
     * values.
     */
    public static final ContentValues createStatisticsContentValues(TrackStatistics statistics){
        ContentValues values = new ContentValues();
        values.put("trackId", statistics.getTrack().getId());
        values.put("distance", statistics.getTotalDistance());
        values.put("duration", statistics.getDuration());
        values.put("timervalue", statistics.getMovingTime());
        values.put("maxspeed", statistics.getMaxSpeed());
        values.put("avgspeed", statistics.getAvgSpeed());
        values.put("loccnt", statistics.getLocationCnt());
        values.put("wptcnt", statistics.getWayPointCnt());
        values.put("elevationgain", statistics.getElevationGain());
        values.put("elevationloss", statistics.getElevationLoss());
        values.put("elevationmin", statistics.getMinElevation());
        values.put("elevationmax", statistics.getMaxElevation());
        return values;
    }


    /**
     * Removes every statistics row whose track id matches.
     */
    public static void deleteByTrackId(long trackId, Context context) {
        String selection = "trackId" + " = " + trackId;
        int affected = context.getContentResolver().delete(TrackStatisticsEntry.CONTENT_URI, selection, null);
        Log.d(LOGTAG, "Delete track statistics by trackId " + trackId + " affected rows=" + affected);
    }

    /**
     * Returns null for a null track, for no matching row, or when build rejects the row's track
     * id.
     */
    public static TrackStatistics getTrackStatisticsByTrack(Track track, Context context) {
        TrackStatistics statistics = null;
        if (track != null) {
            String selection = "trackId" + " = " + track.getId();

            Cursor cursor = context.getContentResolver().query(TrackStatisticsEntry.CONTENT_URI, null, selection, null, null);
            // The cursor is closed in both branches only after build has copied the values out.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                statistics = build(cursor, track, context);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return statistics;
    }


    /**
     * No existing row is checked here; build(Track, Context) calls it only after a lookup miss.
     */
    public static Uri insert(TrackStatistics statistics, Context context) {
        ContentValues values = createStatisticsContentValues(statistics);
        return context.getContentResolver().insert(TrackStatisticsEntry.CONTENT_URI, values);
    }

    public long getDuration() {
        return mDuration;
    }

    public float getElevationGain() {
        return mElevationGain;
    }

    public float getElevationLoss() {
        return mElevationLoss;
    }

    public int getLocationCnt() {
        return mLocationCnt;
    }

    public float getMaxElevation() {
        return mMaxElevation;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public float getMinElevation() {
        return mMinElevation;
    }

    public long getMovingTime() {
        return mMovingTime;
    }

    /**
     * Clamped at 0 so stored or incremental values where moving time exceeds duration never give
     * negative rest time.
     */
    public long getRestTime() {
        if (mDuration > mMovingTime) {
            return mDuration - mMovingTime;
        }
        return 0;
    }

    public float getTotalDistance() {
        return mTotalDistance;
    }

    public Track getTrack() {
        return mTrack;
    }

    public int getWayPointCnt() {
        return mWayPointCnt;
    }


    /**
     * Setters
     */

    public void setAvgSpeed(float mAvgSpeed) {
        this.mAvgSpeed = mAvgSpeed;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setElevationGain(float mElevationGain) {
        this.mElevationGain = mElevationGain;
    }

    public void setElevationLoss(float mElevationLoss) {
        this.mElevationLoss = mElevationLoss;
    }

    public void setLocationCnt(int mLocationCnt) {
        this.mLocationCnt = mLocationCnt;
    }

    public void setMaxElevation(float mMaxElevation) {
        this.mMaxElevation = mMaxElevation;
    }

    public void setMaxSpeed(float mMaxSpeed) {
        this.mMaxSpeed = mMaxSpeed;
    }

    public void setMinElevation(float mMinElevation) {
        this.mMinElevation = mMinElevation;
    }

    public void setMovingTime(long mTimervalue) {
        this.mMovingTime = mTimervalue;
    }

    public void setTotalDistance(float mTotalDistance) {
        this.mTotalDistance = mTotalDistance;
    }

    public void setWayPointCnt(int mWayPointCnt) {
        this.mWayPointCnt = mWayPointCnt;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in the same app process get
     * it.
     */
    protected void signalizeStatistics() {
        Intent intent = new Intent(STATISTICS_UPDATE);
        intent.putExtra(INTENT_EXTRA_TRACKID, mTrack.getId());
        intent.putExtra(INTENT_EXTRA_DURATION, mDuration);
        intent.putExtra(INTENT_EXTRA_MOVINGTIME, mMovingTime);
        intent.putExtra(INTENT_EXTRA_DISTANCE, mTotalDistance);
        intent.putExtra(INTENT_EXTRA_MAXSPEED, mMaxSpeed);
        intent.putExtra(INTENT_EXTRA_AVGSPEED, mAvgSpeed);
        intent.putExtra(INTENT_EXTRA_ELEVATION_MAX, mMaxElevation);
        intent.putExtra(INTENT_EXTRA_ELEVATION_MIN, mMinElevation);
        intent.putExtra(INTENT_EXTRA_LOCATIONCNT, mLocationCnt);
        intent.putExtra(INTENT_EXTRA_WPTCNT, mWayPointCnt);
        intent.putExtra(INTENT_EXTRA_ELEVATION_GAIN, mElevationGain);
        intent.putExtra(INTENT_EXTRA_ELEVATION_LOSS, mElevationLoss);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Altitudes of zero or below are ignored; Location.getAltitude returns 0.0 when no altitude is
     * present. Gain and loss use the change of the buffer average, and only once the buffer is
     * full; loss adds negative differences, so it stays zero or negative. Example: average 100.4
     * to 100.1 adds -0.3 to loss. Returns that difference, or 0 when the value is skipped.
     */
    double updateElevation(double value) {
        double diff = 0;
        if (value > 0) {
            double lastAvgElevation = elevationBuffer.getAverage();
            elevationBuffer.setNext(value);

            // difference current to the last average value
            diff = elevationBuffer.getAverage() - lastAvgElevation;
            if (diff > 0 && elevationBuffer.isFull()) mElevationGain += diff;
            else if (diff < 0 && elevationBuffer.isFull()) mElevationLoss += diff;

            // calculate max and min elevation
            if (elevationBuffer.getAverage() > mMaxElevation)
                mMaxElevation = (float) elevationBuffer.getAverage();
            // Extremes come from the smoothed average and are updated from the first positive
            // altitude on, before the buffer is full, unlike gain and loss.
            if (elevationBuffer.getAverage() < mMinElevation)
                mMinElevation = (float) elevationBuffer.getAverage();
        }

        return diff;
    }

}
