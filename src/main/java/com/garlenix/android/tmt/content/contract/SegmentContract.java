/*
 * Describes the SQLite table of track segments and the content URIs and MIME types used to reach
 * it. Each row holds a track id, start and stop values, and start and stop indices. Names in the
 * nested entry class are shared by the URI helpers and the CREATE TABLE statement in the outer
 * class.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class SegmentContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class SegmentEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_SEGMENTS = "segments";

        /** Columns names */
        public static final String COLUMN_ID = "segmentId";
        public static final String COLUMN_TRACKID = "trackId";
        public static final String COLUMN_STARTDAT = "startedat";
        public static final String COLUMN_STOPPEDAT = "stoppedat";
        /**
         * All four bounds are INTEGER columns, and nothing in the schema requires a start to be at
         * most its stop.
         */
        public static final String COLUMN_STARTIDX = "startidx";
        public static final String COLUMN_STOPIDX = "stopidx";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(SegmentContract.BASE_CONTENT_URI,
                SegmentContract.PATH_SEGMENTS);

        /**
         * A null or empty id returns CONTENT_URI; an id of "7" yields the base authority plus
         * segments/7.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(SegmentContract.BASE_CONTENT_URI, PATH_SEGMENTS + "/" + id);
            }
        }
    }

    /**
     * Same text as TABLE_SEGMENTS but a separate constant, so renaming the table does not change
     * the URI path.
     */
    public static final String PATH_SEGMENTS = "segments";

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_SEGMENTS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_SEGMENTS;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    public static final String DEFAULT_SORT_ORDER = SegmentContract.SegmentEntry.COLUMN_ID;

    /** Create a table to hold all the track segments.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + SegmentEntry.TABLE_SEGMENTS + " (" +
                    SegmentEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SegmentEntry.COLUMN_TRACKID + " INTEGER, " +
                    SegmentEntry.COLUMN_STARTDAT + " INTEGER, " +
                    SegmentEntry.COLUMN_STOPPEDAT + " INTEGER, " +
                    SegmentEntry.COLUMN_STARTIDX + " INTEGER, " +
                    SegmentEntry.COLUMN_STOPIDX + " INTEGER " +
                    ")";

}
