/*
 * Describes the SQLite table of per-track statistics and the content URIs and MIME types for it.
 * Each row holds distance, duration, timer, speed, count and elevation columns keyed by a track
 * id. The nested entry class owns the names, and the outer class combines them into URIs and the
 * CREATE TABLE text.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackStatisticsContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class TrackStatisticsEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_TRACK_STATISTICS = "track_statistics";

        /** Columns names */
        public static final String COLUMN_ID = "trackStatId";
        /**
         * Same column name as the key of the tracks table, so a query joining the two must qualify
         * it with a table name. The schema adds no unique constraint, so one track id can appear
         * in several rows.
         */
        public static final String COLUMN_TRACK_ID = "trackId";
        public static final String COLUMN_DISTANCE = "distance";
        /**
         * Duration, timer value and the two counts are INTEGER columns, while distance, speeds and
         * elevation values are REAL.
         */
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_TIMERVALUE = "timervalue";
        public static final String COLUMN_MAX_SPEED = "maxspeed";
        public static final String COLUMN_AVG_SPEED = "avgspeed";
        public static final String COLUMN_LOCATION_CNT = "loccnt";
        public static final String COLUMN_WPT_CNT = "wptcnt";
        public static final String COLUMN_ELEVATION_GAIN = "elevationgain";
        public static final String COLUMN_ELEVATION_LOSS = "elevationloss";
        public static final String COLUMN_ELEVATION_MIN = "elevationmin";
        public static final String COLUMN_ELEVATION_MAX = "elevationmax";


        /**
         * Evaluated when the entry class initializes; reading the outer base URI triggers the
         * outer class's initialization first.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(TrackStatisticsContract.BASE_CONTENT_URI,
                TrackStatisticsContract.PATH_TRACK_STATISTICS);

        /**
         * With a null or "" id the collection URI comes back unchanged; with "3" the result ends
         * in track_statistics/3.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(TrackStatisticsContract.BASE_CONTENT_URI,
                        PATH_TRACK_STATISTICS + "/" + id);
            }
        }
    }

    public static final String PATH_TRACK_STATISTICS = "track_statistics";

    /**
     * The dir type is "vnd.android.cursor.dir/vnd.garlenix.track_statistics". The item type differs
     * only in its "item" prefix.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_TRACK_STATISTICS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_TRACK_STATISTICS;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    /**
     * Orders by trackStatId, not by trackId, so rows follow insertion order rather than track
     * order.
     */
    public static final String DEFAULT_SORT_ORDER = TrackStatisticsContract.TrackStatisticsEntry.COLUMN_ID;

    /** Create a table to hold all the track statistics.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TrackStatisticsEntry.TABLE_TRACK_STATISTICS + " (" +
                    TrackStatisticsEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TrackStatisticsEntry.COLUMN_TRACK_ID + " INTEGER, " +
                    TrackStatisticsEntry.COLUMN_DISTANCE + " REAL, " +
                    TrackStatisticsEntry.COLUMN_DURATION + " INTEGER, " +
                    TrackStatisticsEntry.COLUMN_TIMERVALUE + " INTEGER, " +
                    TrackStatisticsEntry.COLUMN_MAX_SPEED + " REAL, " +
                    TrackStatisticsEntry.COLUMN_AVG_SPEED + " REAL, " +
                    TrackStatisticsEntry.COLUMN_LOCATION_CNT + " INTEGER, " +
                    TrackStatisticsEntry.COLUMN_WPT_CNT + " INTEGER, " +
                    TrackStatisticsEntry.COLUMN_ELEVATION_GAIN + " REAL, " +
                    TrackStatisticsEntry.COLUMN_ELEVATION_LOSS + " REAL, " +
                    TrackStatisticsEntry.COLUMN_ELEVATION_MIN + " REAL, " +
                    TrackStatisticsEntry.COLUMN_ELEVATION_MAX + " REAL " +
                    ")";

}
