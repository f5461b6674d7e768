/*
 * Defines the SQLite table that links a waypoint id to a photo URI string, plus the content URIs
 * and MIME types for it. Column names in the nested entry class feed both the URI helpers and the
 * CREATE TABLE text in the outer class.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class PhotoContentContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class PhotoContentEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_PHOTOS = "photocontent";

        /** Columns names */
        public static final String COLUMN_ID = "contentId";
        /**
         * Stored as a plain INTEGER with no foreign-key clause, so the database does not check
         * that a matching waypoint row exists.
         */
        public static final String COLUMN_WAYPOPINTID = "waypointId";
        /**
         * Kept as TEXT; the table stores only the URI string, not the photo data.
         */
        public static final String COLUMN_URI = "uri";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(PhotoContentContract.BASE_CONTENT_URI,
                PhotoContentContract.PATH_PHOTOS);

        /**
         * A null or empty id gives the table URI; otherwise "photocontent/" plus the id is
         * appended as one already-encoded string, so the id becomes its own path segment.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(PhotoContentContract.BASE_CONTENT_URI,
                        PATH_PHOTOS + "/" + id);
            }
        }
    }

    public static final String PATH_PHOTOS = "photocontent";

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_PHOTOS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_PHOTOS;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    public static final String DEFAULT_SORT_ORDER = PhotoContentContract.PhotoContentEntry.COLUMN_ID;

    /** Create a table to hold all the waypoint photos.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + PhotoContentEntry.TABLE_PHOTOS + " (" +
                    PhotoContentEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PhotoContentEntry.COLUMN_WAYPOPINTID + " INTEGER, " +
                    PhotoContentEntry.COLUMN_URI + " TEXT " +
                    ")";

}
