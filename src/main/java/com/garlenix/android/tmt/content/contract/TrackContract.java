/*
 * Describes the SQLite table of tracks and the content URIs and MIME types used by a content
 * provider. Each row holds a status, title and description text, several time columns, remoteId
 * and driveId values, and sharing fields. The nested entry class supplies names that the URI
 * helpers and the CREATE TABLE statement in the outer class both use. Other tables here refer to a
 * track through a trackId column of their own.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class TrackEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_TRACKS = "tracks";

        /** Columns names */
        public static final String COLUMN_ID = "trackId";
        /**
         * Stored as INTEGER, as are activity and sharedwithme; the schema places no range on these
         * values.
         */
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESC = "description";
        public static final String COLUMN_CREATEDAT = "createdat";
        public static final String COLUMN_STARTDAT = "startedat";
        public static final String COLUMN_STOPPEDAT = "stoppedat";
        public static final String COLUMN_UPLOADEDAT = "uploadedat";
        public static final String COLUMN_REMOTEID = "remoteId";
        public static final String COLUMN_ACTIVITY = "activity";
        public static final String COLUMN_DRIVEID = "driveId";
        public static final String COLUMN_MODIFIEDTIME = "modifiedtime";
        public static final String COLUMN_SHAREDWITHME = "sharedwithme";
        public static final String COLUMN_SHAREDOWNER = "sharedOwner";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(TrackContract.BASE_CONTENT_URI,
                TrackContract.PATH_TRACKS);

        /**
         * A null or empty id maps to the whole tracks collection; any other string, including
         * non-numeric text, is appended unchecked as tracks/<id>.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(TrackContract.BASE_CONTENT_URI, PATH_TRACKS + "/" + id);
            }
        }
    }

    public static final String PATH_TRACKS = "tracks";

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_TRACKS;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_TRACKS;

    /**
     * Parsed once per contract class; each contract shown here repeats the same authority, so the
     * tables differ only by path segment.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    /**
     * Sorts by ascending trackId, which with AUTOINCREMENT is the order tracks were inserted.
     */
    public static final String DEFAULT_SORT_ORDER = TrackContract.TrackEntry.COLUMN_ID;

    /** Create a table to hold all the tracks. ***/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TrackEntry.TABLE_TRACKS + " (" +
                    TrackEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TrackEntry.COLUMN_STATUS + " INTEGER, " +
                    TrackEntry.COLUMN_TITLE + " TEXT, " +
                    TrackEntry.COLUMN_DESC + " TEXT, " +
                    TrackEntry.COLUMN_CREATEDAT + " INTEGER, " +
                    TrackEntry.COLUMN_STARTDAT + " INTEGER, " +
                    TrackEntry.COLUMN_STOPPEDAT + " INTEGER, " +
                    TrackEntry.COLUMN_UPLOADEDAT + " INTEGER, " +
                    TrackEntry.COLUMN_REMOTEID + " TEXT, " +
                    TrackEntry.COLUMN_ACTIVITY + " INTEGER, " +
                    TrackEntry.COLUMN_DRIVEID + " STRING, " +
                    TrackEntry.COLUMN_MODIFIEDTIME + " INTEGER, " +
                    TrackEntry.COLUMN_SHAREDWITHME + " INTEGER, " +
                    TrackEntry.COLUMN_SHAREDOWNER + " STRING " +
                    ")";

}
