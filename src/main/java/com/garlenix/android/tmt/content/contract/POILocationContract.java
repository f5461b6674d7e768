/*
 * Describes one SQLite table of location readings and the content URIs and MIME types used to
 * reach it through a content provider. The nested entry class holds the table and column names and
 * builds URIs from the outer class's authority and path, while the outer class builds the CREATE
 * TABLE statement from those same names. Unlike the track location table, rows here carry no track
 * id.
 */
package com.garlenix.android.tmt.content.contract;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class POILocationContract {
    /**
     * Table contents are grouped together in a nested class.
     */
    public static final class POILocationEntry implements BaseColumns {
        /** Table name */
        public static final String TABLE_LOCATIONS = "poilocations";

        /** Columns names */
        public static final String COLUMN_ID = "locationId";
        public static final String COLUMN_LAT = "lattitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_ALT = "altitude";
        public static final String COLUMN_BEARING = "bearing";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_ACC = "accuracy";
        public static final String COLUMN_PROVIDER = "provider";
        public static final String COLUMN_CREATEDAT = "createdat";

        /**
         * Built when the entry class first initializes; reading the outer BASE_CONTENT_URI
         * initializes the outer class first, so the base is already parsed here.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(POILocationContract.BASE_CONTENT_URI,
                POILocationContract.PATH_POILOCATION);

        /**
         * Returns the whole-table URI for a null or empty id and a single-row URI otherwise; for
         * id "42" the result is the base authority followed by poilocations/42. A blank id such as
         * " " is not treated as empty.
         */
        public static final Uri getContentUri(String id) {
            if (id == null || id.equals("")) {
                return CONTENT_URI;
            }else {
                return Uri.withAppendedPath(POILocationContract.BASE_CONTENT_URI,
                        PATH_POILOCATION + "/" + id);
            }
        }
    }

    public static final String PATH_POILOCATION = "poilocations";

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.garlenix." + PATH_POILOCATION;
    public static final String CONTENT_ITEMTYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.garlenix." + PATH_POILOCATION;

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.garlenix.android.tmt");

    /**
     * Sorting by the AUTOINCREMENT key puts rows in insertion order, since SQLite never hands out
     * a key smaller than one already used.
     */
    public static final String DEFAULT_SORT_ORDER = POILocationContract.POILocationEntry.COLUMN_ID;

    /** Create a table to hold all the POI locations.*/
    public static final String TABLE_CREATE =
            "CREATE TABLE " + POILocationEntry.TABLE_LOCATIONS + " (" +
                    POILocationEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    POILocationEntry.COLUMN_LAT + " REAL, " +
                    POILocationEntry.COLUMN_LNG + " REAL, " +
                    POILocationEntry.COLUMN_ALT + " REAL, " +
                    POILocationEntry.COLUMN_BEARING + " REAL, " +
                    POILocationEntry.COLUMN_SPEED + " REAL, " +
                    POILocationEntry.COLUMN_ACC + " REAL, " +
                    POILocationEntry.COLUMN_PROVIDER + " TEXT, " +
                    POILocationEntry.COLUMN_CREATEDAT + " INTEGER " +
                    ")";

}
