/*
 * Creates and migrates the app's SQLite database of tracks, recorded locations, points of
 * interest, waypoints, photo content and per-track statistics. SQLiteOpenHelper calls onCreate
 * when the database file does not yet exist and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate builds all seven tables at the latest schema in one go, while
 * onUpgrade adds the later columns step by step. Tables refer to each other only through plain
 * integer columns such as trackId, locationId, waypointId and contentId, with no foreign key
 * constraints.
 */
package com.garlenix.android.tmt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creation class of the database
 *
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "trackmytrip.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, so each column
     * added to onCreate needs a matching guarded step in onUpgrade, or fresh and upgraded
     * databases end up with different columns.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String LOGTAG = DatabaseOpenHelper.class.getSimpleName();

    private Context mContext = null;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs only for a new database file, and onUpgrade is not run after it, so it must already
     * produce every column that the upgrade steps add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE segments" +
                " (segmentId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER, " +
                "startedat INTEGER, " +
                "stoppedat INTEGER, " +
                "startidx INTEGER, " +
                "stopidx INTEGER )"
        );

        // Queries match column names as text, so they must use these names exactly as written
        // here, including lattitude.
        db.execSQL("CREATE TABLE tracklocations" +
                " (locationId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER, " +
                "lattitude REAL, " +
                "longitude REAL, " +
                "altitude REAL, " +
                "bearing REAL, " +
                "speed REAL, " +
                "accuracy REAL, " +
                "provider TEXT, " +
                "createdat INTEGER )");


        db.execSQL("CREATE TABLE poilocations" +
                " (locationId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "lattitude REAL, " +
                "longitude REAL, " +
                "altitude REAL, " +
                "bearing REAL, " +
                "speed REAL, " +
                "accuracy REAL, " +
                "provider TEXT, " +
                "createdat INTEGER )");

        db.execSQL("CREATE TABLE waypoints" +
                " (waypointId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER, " +
                "locationId INTEGER, " +
                "title TEXT, " +
                "description TEXT, " +
                "contentType INTEGER, " +
                "contentId INTEGER, " +
                "type INTEGER, " +
                "address TEXT )");

        db.execSQL("CREATE TABLE tracks" +
                " (trackId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, " +
                "title TEXT, " +
                "description TEXT, " +
                "createdat INTEGER, " +
                "startedat INTEGER, " +
                "stoppedat INTEGER, " +
                "uploadedat INTEGER, " +
                "remoteId TEXT, " +
                "activity INTEGER, " +
                "driveId STRING, " +
                "modifiedtime INTEGER, " +
                "sharedwithme INTEGER, " +
                "sharedOwner STRING )");

        // Photos point to their waypoint through waypointId, and waypoints also have a contentId
        // column, so the link can be followed from either side.
        db.execSQL("CREATE TABLE photocontent" +
                " (contentId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, waypointId INTEGER, " +
                "uri TEXT )");

        // The elevation columns here are the same ones that onUpgrade adds for databases older
        // than versions 3 and 4.
        db.execSQL("CREATE TABLE track_statistics" +
                " (trackStatId" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER, " +
                "distance REAL, " +
                "duration INTEGER, " +
                "timervalue INTEGER, " +
                "maxspeed REAL, " +
                "avgspeed REAL, " +
                "loccnt INTEGER, " +
                "wptcnt INTEGER, " +
                "elevationgain REAL, " +
                "elevationloss REAL, " +
                "elevationmin REAL, " +
                "elevationmax REAL )");
    }

    /**
     * The checks are independent ifs, not else-ifs, so every step newer than the stored version
     * runs in order: for example oldVersion 4 runs the blocks for 5, 6 and 7, and oldVersion 1
     * runs all six. A lower DATABASE_VERSION than the stored one goes to SQLiteOpenHelper's
     * default onDowngrade instead, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            //add column address to existing table
            db.execSQL("ALTER TABLE waypoints" +
                    " ADD COLUMN address" + " text;");
        }

        if (oldVersion < 3) {
            //add elevation gain column to existing table
            db.execSQL("ALTER TABLE track_statistics" +
                    " ADD COLUMN elevationgain" + " real;");
        }

        if (oldVersion < 4) {
            //add elevation loss, min and max columns to existing table
            db.execSQL("ALTER TABLE track_statistics" +
                    " ADD COLUMN elevationloss" + " real;");

            db.execSQL("ALTER TABLE track_statistics" +
                    " ADD COLUMN elevationmin" + " real;");

            db.execSQL("ALTER TABLE track_statistics" +
                    " ADD COLUMN elevationmax" + " real;");
        }

        if (oldVersion < 5) {
            //add activity column to existing table
            db.execSQL("ALTER TABLE tracks" +
                    " ADD COLUMN activity" + " integer;");
        }

        if (oldVersion < 6) {
            //add drive id column to existing table
            db.execSQL("ALTER TABLE tracks" +
                    " ADD COLUMN driveId" + " string;");
        }

        if (oldVersion < 7) {
            //add modified time and sharing columns to existing table
            db.execSQL("ALTER TABLE tracks" +
                    " ADD COLUMN modifiedtime" + " integer;");
            db.execSQL("ALTER TABLE tracks" +
                    " ADD COLUMN sharedwithme" + " integer;");
            db.execSQL("ALTER TABLE tracks" +
                    " ADD COLUMN sharedOwner" + " string;");
        }
    }
}
