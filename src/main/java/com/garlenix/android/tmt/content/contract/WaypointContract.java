/*
 * Describes the SQLite table of waypoints and the content URIs and MIME types for it. Each row is
 * tied by integer ids to a track, a location and a piece of content, and also holds title,
 * description, type and address values. The nested entry class holds the names that the URI
 * helpers and the CREATE TABLE text in the outer class share.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class WaypointContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class WaypointEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_WAYPOINTS = "waypoints";

        /** Columns names */
        public static final String COLUMN_ID = "waypointId";
        public static final String COLUMN_TRACKID = "trackId";
        /**
         * Holds a number only; the schema names no table for it and adds no foreign-key check.
         */
        public static final String COLUMN_LOCATIONID = "locationId";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESC = "description";
        /**
         * contentType and contentId are both INTEGER, and the schema does not restrict which
         * values pair up.
         */
        public static final String COLUMN_CONTENTTYPE = "contentType";
        public static final String COLUMN_CONTENTID = "contentId";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ADDRESS = "address";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(WaypointContract.BASE_CONTENT_URI,
                WaypointContract.PATH_WAYPOINTS);

        /**
         * A null or empty id yields the whole waypoints URI; "5" yields a URI ending in
         * waypoints/5.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(WaypointContract.BASE_CONTENT_URI,
                        PATH_WAYPOINTS + "/" + id);
            }
        }
    }

    /**
     * Matches TABLE_WAYPOINTS by value only, so the two constants change independently.
     */
    public static final String PATH_WAYPOINTS = "waypoints";

    /**
     * Both MIME types end in "vnd.garlenix.waypoints" and differ only in the dir or item prefix.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_WAYPOINTS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_WAYPOINTS;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    /**
     * Sorts by ascending waypointId, which under AUTOINCREMENT follows insertion order.
     */
    public static final String DEFAULT_SORT_ORDER = WaypointContract.WaypointEntry.COLUMN_ID;

    /** Create a table to hold all the track waypoints.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + WaypointEntry.TABLE_WAYPOINTS + " (" +
                    WaypointEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    WaypointEntry.COLUMN_TRACKID + " INTEGER, " +
                    WaypointEntry.COLUMN_LOCATIONID + " INTEGER, " +
                    WaypointEntry.COLUMN_TITLE + " TEXT, " +
                    WaypointEntry.COLUMN_DESC + " TEXT, " +
                    WaypointEntry.COLUMN_CONTENTTYPE + " INTEGER, " +
                    WaypointEntry.COLUMN_CONTENTID + " INTEGER, " +
                    WaypointEntry.COLUMN_TYPE + " INTEGER, " +
                    WaypointEntry.COLUMN_ADDRESS + " TEXT " +
                    ")";
}
