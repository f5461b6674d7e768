/*
 * Maps a single recorded position between android.location.Location, an in-memory object and rows
 * of the POI location content provider. Rows come in through the two build factories (by id
 * through an item URI, or from an already positioned cursor). They go out through insert or
 * bulkInsert, which both funnel through createPOILocationContentValues, so the column mapping
 * lives in one place. The Context given at construction is kept only so that delete can reach the
 * content resolver later.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.content.contract.POILocationContract;

import java.util.List;

public class POILocation {

    private static final String LOGTAG = POILocation.class.getSimpleName();

    /**
     * Context captured at construction; among the shown methods, only delete uses it to reach the
     * content resolver.
     */
    private Context mContext;

    /**
     * Provider row id; it stays 0 for objects made from a Location until set, and
     * createPOILocationContentValues never writes it.
     */
    private long id;
    private double latitude;
    private double longitude;
    private double altitude;
    private float bearing;
    private float speed;
    private float accuracy;
    private String provider;
    /**
     * Fix time in milliseconds, copied from Location.getTime and stored in the createdat column.
     */
    private long createdAt;

    public POILocation(Context ctx) {
        mContext = ctx;
    }

    /**
     * Queries the item URI for the given id and converts the first row. Returns null when the
     * query yields no cursor or no rows, and closes the cursor in every case where one exists.
     */
    public static POILocation build(long id, Context ctx) {
        POILocation poiLocation = null;
        Cursor cursor = ctx.getContentResolver().query(POILocationContract.POILocationEntry.getContentUri(String.valueOf(id)), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    poiLocation = build(cursor, ctx);
                }
            } finally {
                cursor.close();
            }
        }
        return poiLocation;
    }

    /**
     * Copies every field of the fix except id, which the provider assigns on insert.
     */
    public POILocation(Context ctx, Location l) {
        mContext = ctx;
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        accuracy = l.getAccuracy();
        altitude = l.getAltitude();
        bearing = l.getBearing();
        speed = l.getSpeed();
        provider = l.getProvider();
        createdAt = l.getTime();
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor first. The
     * column names must match those written by createPOILocationContentValues, plus locationId for
     * the id.
     */
    public static POILocation build(Cursor c, Context ctx) {
        POILocation poiLocation = new POILocation(ctx);
        poiLocation.setId(c.getLong(c.getColumnIndex("locationId")));
        poiLocation.setLatitude(c.getDouble(c.getColumnIndex("lattitude")));
        poiLocation.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
        poiLocation.setAltitude(c.getDouble(c.getColumnIndex("altitude")));
        poiLocation.setBearing(c.getFloat(c.getColumnIndex("bearing")));
        poiLocation.setSpeed(c.getFloat(c.getColumnIndex("speed")));
        poiLocation.setAccuracy(c.getFloat(c.getColumnIndex("accuracy")));
        poiLocation.setProvider(c.getString(c.getColumnIndex("provider")));
        poiLocation.setCreatedAt(c.getLong(c.getColumnIndex("createdat")));
        return poiLocation;
    }

    /**
     * Builds one ContentValues per location in list order and sends them all in a single provider
     * call. The returned count comes from the provider and is logged next to the list size. An
     * empty list sends an empty array.
     */
    public static long bulkInsert(List<POILocation> locations, Context ctx) {
        ContentValues[] vals = new ContentValues[locations.size()];
        int i = 0;
        for(POILocation loc : locations) {
            vals[i] = createPOILocationContentValues(loc);
            i++;
        }
        long rets = ctx.getContentResolver().bulkInsert(POILocationContract.POILocationEntry.CONTENT_URI, vals);
        Log.d(LOGTAG, "Waypoint locations bulk insert inserted " + rets + " waypoint locations of " + locations.size() + " waypoints");
        return rets;
    }

    /**
     * Single place that maps fields to column names. Id is left out so that each insert gets a
     * provider-assigned key.
     */
    public static final ContentValues createPOILocationContentValues(POILocation loc) {
        ContentValues values = new ContentValues();

        values.put("lattitude", loc.getLatitude());
        values.put("longitude", loc.getLongitude());
        values.put("altitude", loc.getAltitude());
        values.put("bearing", loc.getBearing());
        values.put("speed", loc.getSpeed());
        values.put("accuracy", loc.getAccuracy());
        values.put("provider", loc.getProvider());
        values.put("createdat", loc.getCreatedAt());

        return values;
    }

    /**
     * Returns the URI of the new row from the provider. Unlike Photo.insert, it does not copy the
     * new id back into loc.
     */
    public static Uri insert(POILocation loc, Context ctx) {
        ContentValues vals = createPOILocationContentValues(loc);
        return ctx.getContentResolver().insert(POILocationContract.POILocationEntry.CONTENT_URI, vals);
    }

    /**
     * Deletes by this object's id through the item URI, so id must have come from a stored row.
     * The affected row count is only logged.
     */
    public void delete(){
        int rows = mContext.getContentResolver().delete(POILocationContract.POILocationEntry.getContentUri(String.valueOf(id)), null, null);
        Log.d(LOGTAG, "Delete SharePOI location " + id + " affected rows=" + rows);
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Rebuilds a Location from the stored fields. The latitude:longitude string passed to the
     * constructor is then replaced by setProvider with the stored provider.
     */
    public Location toLocation() {
        Location l = new Location(this.getLatitude()+":"+this.getLongitude());
        l.setLatitude(this.getLatitude());
        l.setLongitude(this.getLongitude());
        l.setAccuracy(this.getAccuracy());
        l.setAltitude(this.getAltitude());
        l.setBearing(this.getBearing());
        l.setSpeed(this.getSpeed());
        l.setTime(this.getCreatedAt());
        l.setProvider(this.getProvider());
        return l;
    }

    @Override
    public String toString() {
        // Multi-line summary: the formatted fix time, then one indented line per field. Bearing
        // and id are not included.
        StringBuilder ret = new StringBuilder();

        ret.append(TrackMyTrip.formatDateTime(this.getCreatedAt()));
        ret.append("\n");
        ret.append("  lat=").append(this.getLatitude()).append("\n");
        ret.append("  lng=").append(this.getLongitude()).append("\n");
        ret.append("  alt=").append(this.getAltitude()).append("\n");
        ret.append("  speed=").append(this.getSpeed()).append("\n");
        ret.append("  accuracy=").append(this.getAccuracy()).append("\n");
        ret.append("  provider=").append(this.getProvider());

        return ret.toString();
    }
}
