/*
 * Models one recorded GPS fix of a track and maps it to and from the rows of the track-location
 * content provider. Fixes come in from an Android Location through the first constructor, or from
 * a query Cursor through build. Static helpers turn them into ContentValues for insert and
 * bulkInsert, and read them back as single rows, counts or lists ordered by createdat. The column
 * names written by createTrackLocationContentValues and read by build must match, since a row
 * written by one is read back by the other. toLocation turns a stored fix back into an Android
 * Location.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.content.contract.TrackerLocationContract.TrackerLocationEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TrackerLocation {

	private static final String LOGTAG = TrackerLocation.class.getSimpleName();

	/**
	 * Set only by the Context constructor; the Location constructor leaves it null.
	 */
	private Context mContext;
	/**
	 * Row id from the locationId column. It stays 0 for fixes made from a Location, because
	 * createTrackLocationContentValues never writes it and the provider assigns it on insert.
	 */
	private long id;
	private long trackId;
	private double latitude;
	private double longitude;
	private double altitude;
	private float bearing;
	private float speed;
	private float accuracy;
	private String provider;
	/**
	 * Fix time in milliseconds, taken from Location.getTime. It is the sort key in bulkInsert and
	 * the order column in the range and list queries.
	 */
	private long createdAt;

	/**
	 * Copies every field of the fix except id. createdAt is the time of the fix, not the time of
	 * this call.
	 */
	public TrackerLocation(Location location, long trackId) {
		this.trackId = trackId;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.accuracy = location.getAccuracy();
		this.altitude = location.getAltitude();
		this.bearing = location.getBearing();
		this.speed = location.getSpeed();
		this.provider = location.getProvider();
		this.createdAt = location.getTime();
	}

	/**
	 * Empty instance that build fills through the setters.
	 */
	public TrackerLocation(Context context){
		mContext = context;
	}

	/**
	 * Reads the current cursor row without moving the cursor. The caller must have positioned it
	 * on a row, and every column read here must be in the projection; otherwise getColumnIndex
	 * returns -1 and the get call fails.
	 */
	public static TrackerLocation build(Cursor cursor, Context context){
		TrackerLocation loc = new TrackerLocation(context);

		loc.setId(cursor.getLong(cursor.getColumnIndex("locationId")));
		loc.setTrackId(cursor.getLong(cursor.getColumnIndex("trackId")));
		loc.setLatitude(cursor.getDouble(cursor.getColumnIndex("lattitude")));
		loc.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		loc.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
		loc.setBearing(cursor.getFloat(cursor.getColumnIndex("bearing")));
		loc.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
		loc.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
		loc.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
		loc.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdat")));

		return loc;	
	}

	public static long bulkInsert(List<TrackerLocation> locations, Context context){
		// Sorts the caller's list in place by createdAt ascending, so rows reach the provider
		// oldest first and the caller sees the reordered list afterwards. Explicit comparisons
		// keep large timestamp gaps from overflowing an int result.
		Collections.sort(locations, new Comparator<TrackerLocation>(){
			@Override		
			public int compare(TrackerLocation lhs, TrackerLocation rhs) {
				long ldate = lhs.getCreatedAt();
				long rdate = rhs.getCreatedAt();
				if(ldate < rdate){
					return -1;
				}
				if(ldate > rdate){
					return 1;
				}
				return 0;
			}
		});

		// One ContentValues per element, in sorted order; an empty list gives an empty array.
		ContentValues locationsCV[] = new ContentValues[locations.size()];
		int i = 0;
		for(Iterator<TrackerLocation> it = locations.iterator(); it.hasNext();){
			locationsCV[i++] = createTrackLocationContentValues(it.next());
		}

		// Returns the count the provider reports, which can be lower than the list size; the log
		// line records both numbers.
		int inserted = context.getContentResolver().bulkInsert(TrackerLocationEntry.CONTENT_URI, locationsCV );
		Log.d(LOGTAG, "Track location bulk insert inserted "+inserted+" locations of "+locations.size()+" locations");
		return inserted;
	}

	/**
	 * Maps every stored field except id into provider columns. The keys must stay the same as
	 * those read in build.
	 */
	public static final ContentValues createTrackLocationContentValues(
			TrackerLocation location) {
		ContentValues cv = new ContentValues();
		cv.put("trackId", location.getTrackId() );
		cv.put("lattitude", location.getLatitude() );
		cv.put("longitude", location.getLongitude() );		
		cv.put("altitude", location.getAltitude() );
		cv.put("bearing", location.getBearing() );
		cv.put("speed", location.getSpeed() );
		cv.put("accuracy", location.getAccuracy() );
		cv.put("provider", location.getProvider() );
		cv.put("createdat", location.getCreatedAt() );
		return cv;
	}

	/**
	 * Removes every location row of the track in one call; the affected-row count is only logged.
	 */
	public static void deleteByTrackId(long trackId, Context context) {
		String where = "trackId" + " = " + trackId;
		int deleted = context.getContentResolver().delete(TrackerLocationEntry.CONTENT_URI, where, null);
		Log.d(LOGTAG, "Delete track locations by trackId "+trackId+" affected rows="+deleted);		
	}

	public static final TrackerLocation getLastValidTrackLocation(long trackId, Context context) {
		// Picks the track's row with the highest locationId, which is the last one inserted and
		// not necessarily the latest by createdat. The subquery names the table tracklocations
		// directly.
		String where = "locationId=(select max(locationId) from tracklocations WHERE trackId = "+trackId+")";
		Cursor cursor = context.getContentResolver().query(TrackerLocationEntry.CONTENT_URI, null, where, null, null);
		// Returns null when the track has no rows or the query gives no cursor; the cursor is
		// closed on both paths.
		if(cursor!=null && cursor.moveToFirst()){
			TrackerLocation loc = TrackerLocation.build(cursor, context);
			cursor.close();
			return loc;
		}
		if(cursor!=null){
			cursor.close();
		}
		return null;
	}

	/**
	 * Finds the id of the row stored for this track with exactly this fix time. If several rows
	 * match, max(locationId) picks the newest insert. Returns -1 when nothing matches.
	 */
	public static long getTrackLocationId(long trackId, Location location, Context context) {
		String selectionArgs[] = {Long.toString(trackId), Long.toString(location.getTime())};
		String where = "locationId=(select max(locationId) from tracklocations WHERE trackId=? AND createdat=?)";
		Cursor cursor = context.getContentResolver().query(TrackerLocationEntry.CONTENT_URI, null, where, selectionArgs , null);
		if(cursor!=null && cursor.moveToFirst()){
			long locationId = cursor.getLong(cursor.getColumnIndex("locationId"));
			cursor.close();
			return locationId;
		}
		if(cursor!=null){
			cursor.close();
		}
		return -1;
	}

	/**
	 * Fetches a page of a track's fixes. A negative startPosition means no lower or upper id
	 * bound, and a negative count means no limit. With next true it returns rows with locationId
	 * <= startPosition, newest createdat first; with next false, rows with locationId >=
	 * startPosition, oldest first. Example: startPosition 50, count 10, next true gives up to 10
	 * of the newest fixes with ids of 50 or lower. Returns null, never an empty list, for a
	 * negative trackId or an empty result.
	 */
	public static List<TrackerLocation> getTrackLocationRange(long trackId, long startPosition, int count, boolean next, Context context) {
		if(trackId < 0){
			return null;
		}

		List<TrackerLocation> range = null;
		String where;
		String whereArgs[];
		if(startPosition>=0){
			where = "trackId=? AND locationId"+( next ? "<=" : ">=")+"?";
			whereArgs = new String[] {Long.toString(trackId), Long.toString(startPosition)}; 
		}else{
			whereArgs = new String[] { Long.toString(trackId) };
			where = "trackId=?";
		}

		// The LIMIT clause rides on the sort string because this query call takes no separate
		// limit argument.
		String orderBy = "createdat" + (next ? " DESC" : " ASC");
		if(count >= 0){
			orderBy += " LIMIT " + count;
		}

		range = getTrackLocations(null, where, whereArgs, orderBy, context);

		if(range!=null && range.size()>0){
			return range;
		}
		return null;
	}

	/**
	 * Shared reader that builds one object per row in cursor order. It returns an empty list when
	 * the cursor is null or has no rows, and closes the cursor.
	 */
	private static List<TrackerLocation> getTrackLocations(String[] projections, String where, String[] whereArgs, String orderBy, Context context){
		Cursor cursor = context.getContentResolver().query(TrackerLocationEntry.CONTENT_URI, projections, where, whereArgs, orderBy);
		List<TrackerLocation> locations = new ArrayList<TrackerLocation>();
		if(cursor !=null && cursor.getCount()>0){
			// moveToNext starts from the position before the first row, so the loop visits every
			// row.
			while(cursor.moveToNext()){
				TrackerLocation loc = TrackerLocation.build(cursor, context);
				locations.add(loc);
			}
		}
		if(cursor != null){
			cursor.close();
		}

		return locations;
	}

	/**
	 * Counts rows by fetching them all and reading getCount; it assumes query returns a cursor.
	 */
	public static final int getTrackerLocationCnt(long trackId, Context context) {
		String where = "trackId" + " = " + trackId;
		Cursor cursor= context.getContentResolver().query(TrackerLocationEntry.CONTENT_URI, null, where, null, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * Returns every fix of the track, oldest first, with no paging; the list is empty if there are
	 * none.
	 */
	public static final List<TrackerLocation> getTrackerLocations(long trackId, Context context) {
		List<TrackerLocation> locations = new ArrayList<TrackerLocation>();

		String where = "trackId" + " = " + trackId;
		Cursor cursor= context.getContentResolver().query(TrackerLocationEntry.CONTENT_URI, null, where, null, "createdat" + " ASC");
		if(cursor != null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				TrackerLocation location = TrackerLocation.build(cursor, context);
				locations.add(location);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return locations;
	}

	/**
	 * Inserts a single row. The Uri comes from the provider, and the object's id is not updated.
	 */
	public static Uri insert(TrackerLocation location, Context context){
		ContentValues cv = createTrackLocationContentValues(location);
		Uri resultUri = context.getContentResolver().insert(TrackerLocationEntry.CONTENT_URI, cv);
		return resultUri;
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

	public long getTrackId() {
		return trackId;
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

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	/**
	 * The Location is constructed with a "lat:lng" provider string, then setProvider overwrites it
	 * with the stored provider. id and trackId are not carried over.
	 */
	public Location toLocation() {
		Location loc = new Location(this.getLatitude()+":"+this.getLongitude());
		loc.setLatitude(this.getLatitude());
		loc.setLongitude(this.getLongitude());
		loc.setAccuracy(this.getAccuracy());
		loc.setAltitude(this.getAltitude());
		loc.setBearing(this.getBearing());
		loc.setSpeed(this.getSpeed());
		loc.setTime(this.getCreatedAt());
		loc.setProvider(this.getProvider());
		return loc;
	}

	@Override
	public String toString(){
		StringBuilder sb =new StringBuilder();
		sb.append(TrackMyTrip.formatDateTime(getCreatedAt()));
		sb.append("\n");
		sb.append("  lat="+getLatitude());
		sb.append("\n");
		sb.append("  lng="+getLongitude());
		sb.append("\n");
		sb.append("  alt="+getAltitude());
		sb.append("\n");
		sb.append("  speed="+getSpeed());
		sb.append("\n");
		sb.append("  accuracy="+getAccuracy());
		sb.append("\n");
		sb.append("  provider="+getProvider());
		sb.append("\n");
		sb.append("  trackId="+getTrackId());
		return sb.toString();
	}
}
