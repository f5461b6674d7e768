/*
 * Describes the SQLite table of location readings recorded for tracks and the content URIs and
 * MIME types for it. Each row holds one reading: coordinates, altitude, bearing, speed, accuracy,
 * a provider name and a creation value. Its columns match the POI location table except for the
 * extra trackId column. Names come from the nested entry class and feed both the URI helpers and
 * the CREATE TABLE statement.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackerLocationContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class TrackerLocationEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_LOCATIONS = "tracklocations";

        /** Columns names */
        public static final String COLUMN_ID = "locationId";
        /**
         * Plain INTEGER without a foreign-key clause; the database itself does not check that the
         * track exists.
         */
        public static final String COLUMN_TRACK_ID = "trackId";
        public static final String COLUMN_LAT = "lattitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_ALT = "altitude";
        public static final String COLUMN_BEARING = "bearing";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_ACC = "accuracy";
        /**
         * Stored as TEXT, unlike the measurement columns, which are REAL.
         */
        public static final String COLUMN_PROVIDER = "provider";
        public static final String COLUMN_CREATEDAT = "createdat";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(TrackerLocationContract.BASE_CONTENT_URI,
                TrackerLocationContract.PATH_LOCATIONS);

        /**
         * A null or empty id returns CONTENT_URI; otherwise tracklocations/<id> is appended to the
         * base, for example tracklocations/120.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(TrackerLocationContract.BASE_CONTENT_URI,
                        PATH_LOCATIONS + "/" + id);

            }
        }
    }

    /**
     * Same string as TABLE_LOCATIONS in this contract, while the POI contract's path and table
     * name differ from both.
     */
    public static final String PATH_LOCATIONS = "tracklocations";

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_LOCATIONS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_LOCATIONS;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    /**
     * Ascending locationId gives insertion order, which the AUTOINCREMENT key keeps even after
     * rows are deleted.
     */
    public static final String DEFAULT_SORT_ORDER = TrackerLocationContract.TrackerLocationEntry.COLUMN_ID;

    /** Create a table to hold all the track locations.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TrackerLocationContract.TrackerLocationEntry.TABLE_LOCATIONS + " (" +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_TRACK_ID + " INTEGER, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_LAT + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_LNG + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_ALT + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_BEARING + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_SPEED + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_ACC + " REAL, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_PROVIDER + " TEXT, " +
                    TrackerLocationContract.TrackerLocationEntry.COLUMN_CREATEDAT + " INTEGER " +
                    ")";

}
