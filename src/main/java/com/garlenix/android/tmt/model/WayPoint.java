/*
 * Models a point of interest tied to a track and stored through the waypoint content provider. Its
 * position lives in a separate POILocation row referenced by locationId, and optional photo
 * content is referenced by contentId. The Location constructor inserts the POILocation
 * immediately, so a waypoint must be made that way, or given a location with setLocation, before
 * insert, update or createWaypointContentValues read the location id. build loads a waypoint by id
 * or from a cursor row and fetches its POILocation by id. delete removes any photo, the location
 * and the waypoint row, then lowers the owning track's waypoint count.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.content.contract.WaypointContract.WaypointEntry;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.KeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WayPoint implements Comparable<WayPoint> {
	private static final String LOGTAG = WayPoint.class.getSimpleName();
	/**
	 * Integer codes stored in the contentType column. Only CONTENT_TYPE_PHOTO triggers the photo
	 * lookup in delete and getContentPath.
	 */
	public static final int CONTENT_TYPE_NOCONTENT = 0;
	public static final int CONTENT_TYPE_PHOTO = 1;
	public static final int CONTENT_TYPE_TEXT = 2;
	
	/**
	 * Keys of the context-menu entries returned by getOperations.
	 */
	public static final String OP_EDIT_POI_INFO = "edit";
	public static final String OP_DELETE_POI = "delete";
	
	/**
	 * String forms used by getContentTypeFromString and getContentTypeString.
	 */
	public static final String CONTENT_TYPE_NOCONTENT_STR = "NO_CONTENT";
	public static final String CONTENT_TYPE_PHOTO_STR = "PHOTO";
	public static final String CONTENT_TYPE_TEXT_STR = "TEXT";
	
	public static final int TYPE_CUSTOM_TRACK_POI = 0;

	/**
	 * Position row. It is null until the Location constructor, setLocation or build sets it, and
	 * getLocationId dereferences it without a check.
	 */
	protected POILocation poiLocation;
	private Context mContext;
	private long id;
	private long trackId;
	/**
	 * Defaults to empty, and the setters turn null into "", so stored title and description are
	 * never null.
	 */
	private String title = "";
	private String description = "";
	/**
	 * Id of the Photo row when contentType is CONTENT_TYPE_PHOTO.
	 */
	private long contentId;
	private int contentType;
	private int type = 0;
	private String address;

	/**
	 * Bare instance for build to fill. The content type starts as no content, and no location or
	 * row is created.
	 */
	public WayPoint(Context context){
		mContext = context;

		long createdAt = System.currentTimeMillis();
		contentType =  CONTENT_TYPE_NOCONTENT;
	}

	/**
	 * Loads one waypoint by its row id. Returns null for a negative id, a null context or no
	 * matching row.
	 */
	public static WayPoint build(long id, Context context) {
		WayPoint wp = null;
		if(id > -1 && context != null){
			Uri uri = WaypointEntry.getContentUri(String.valueOf(id));
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if(cursor!=null && cursor.moveToFirst()){
				wp = build(cursor, context);
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		return wp;	
	}

	@Override
	public int compareTo(WayPoint another) {
		if(another == null || getLocation()==null || another.getLocation()==null ){
			return 0;
		}
		long ldate = this.getLocation().getCreatedAt();
		long rdate = another.getLocation().getCreatedAt();
		if(ldate < rdate){
			return -1;
		}
		if(ldate > rdate){
			return 1;
		}
		return 0;
	}

	/**
	 * Creates and inserts the POILocation row at once and stores the id parsed from the last
	 * segment of the returned Uri. The waypoint itself is not stored until insert is called.
	 */
	public WayPoint(Context context, Location location, long trackId){
		mContext = context;
		this.trackId = trackId;
		this.poiLocation = new POILocation(mContext, location);
		Uri poiUri = POILocation.insert(poiLocation, mContext);
		long pointId = Long.valueOf(poiUri.getLastPathSegment());
		poiLocation.setId(pointId);		
	}

	/**
	 * Reads the current row. The location is loaded through a separate query by POILocation.build,
	 * using locationId.
	 */
	public static WayPoint build(Cursor cursor, Context context){
		WayPoint w = new WayPoint(context);
		w.setId(cursor.getLong(cursor.getColumnIndex("waypointId")));
		w.setTrackId(cursor.getLong(cursor.getColumnIndex("trackId")));
		w.setLocation(POILocation.build(cursor.getLong(cursor.getColumnIndex("locationId")), context));
		w.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		w.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		w.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
		w.setContentId(cursor.getLong(cursor.getColumnIndex("contentId")));
		w.setType(cursor.getInt(cursor.getColumnIndex("type")));
		w.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		return w;	
	}

	/**
	 * Unlike TrackerLocation.bulkInsert, the list is not sorted and the inserted ids are not
	 * written back. Every waypoint must already have a location.
	 */
	public static long bulkInsert(List<WayPoint> wayPoints, Context context){
		ContentValues cvs[]= new ContentValues[wayPoints.size()];
		int i = 0;
		for(Iterator<WayPoint> it = wayPoints.iterator(); it.hasNext(); ){
			WayPoint w = it.next();
			cvs[i++] = createWaypointContentValues(w);
		}

		int inserted = context.getContentResolver().bulkInsert(WaypointEntry.CONTENT_URI, cvs);

		Log.d(LOGTAG, "Waypoints bulk insert inserted "+inserted+" waypoints of "+wayPoints.size()+" waypoints");

		return inserted;
	}

	/**
	 * Writes every column except the waypoint id. getLocationId requires poiLocation to be set.
	 */
	public static final ContentValues createWaypointContentValues(WayPoint w) {
		ContentValues cv = new ContentValues();
		cv.put("trackId", w.getTrackId());
		cv.put("locationId", w.getLocationId());		
		cv.put("title", w.getTitle());
		cv.put("description", w.getDescription());
		cv.put("contentType", w.getContentType());
		cv.put("contentId", w.getContentId());
		cv.put("type", w.getType());
		cv.put("address", w.getAddress());
		return cv;
	}

	/**
	 * Deletes the waypoints one at a time through delete, so each one's photo, location and
	 * statistics update is handled. The method is synchronized on the class, so two calls do not
	 * interleave.
	 */
	public static synchronized void deleteByTrackId(long trackId, Context context, boolean deleteFiles) {
		List<WayPoint> waypoints = getWaypointByTrackId(trackId, context);
		for(Iterator<WayPoint> it = waypoints.iterator(); it.hasNext();){
			WayPoint w = it.next();
			w.delete(deleteFiles);
		}
	}

	/**
	 * Maps a string form back to a code; any unrecognised string yields CONTENT_TYPE_NOCONTENT.
	 */
	public static int getContentTypeFromString(String type){
		if(type.equals(CONTENT_TYPE_NOCONTENT_STR)){
			return CONTENT_TYPE_NOCONTENT;
		}else if(type.equals(CONTENT_TYPE_PHOTO_STR)){
			return CONTENT_TYPE_PHOTO;
		}

		return CONTENT_TYPE_NOCONTENT;
	}

	/**
	 * Counts by fetching all matching rows; it assumes the query returns a cursor.
	 */
	public static int getTrackWaypointCnt(long trackId, Context context){
		String selection = "trackId" + "=" + trackId;
		Cursor tmp = context.getContentResolver().query(WaypointEntry.CONTENT_URI, null, selection, null, null);
		int cnt = tmp.getCount();
		tmp.close();
		return cnt;
	}

	public static final List<WayPoint> getWaypointByTrackId(long trackId, Context context) {
		List<WayPoint> waypoints = new ArrayList<WayPoint>();

		String where = "trackId" + "=" + trackId;
		// Sorting by trackId within a single track leaves the row order to the provider.
		Cursor cursor= context.getContentResolver().query(WaypointEntry.CONTENT_URI, null, where, null, "trackId" + " ASC");
		if(cursor!=null && cursor.getCount()>0){
			WayPoint w = null;
			while(cursor.moveToNext()){
				w = WayPoint.build(cursor, context);
				waypoints.add(w);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return waypoints;
	}

	public static int getWaypointCnt(Context context){
		Cursor tmp = context.getContentResolver().query(WaypointEntry.CONTENT_URI, null, null, null, null);
		int cnt = tmp.getCount();
		tmp.close();
		return cnt;
	}

	public static final List<WayPoint> getWaypointsOrderedByDate(boolean desc, Context context) {
		List<WayPoint> waypoints = new ArrayList<WayPoint>();

		// Loads every waypoint of every track and sorts them in memory with compareTo, because the
		// date lives in the POILocation row. With desc true the newest come first.
		Cursor cursor= context.getContentResolver().query(WaypointEntry.CONTENT_URI, null, null, null, null);
		if(cursor!=null && cursor.getCount()>0){
			WayPoint w = null;
			while(cursor.moveToNext()){
				w = WayPoint.build(cursor, context);
				waypoints.add(w);
			}
		}
		if(cursor!=null){
			cursor.close();
		}

		if(desc){
			Collections.sort(waypoints, Collections.reverseOrder());
		}else{
			Collections.sort(waypoints);
		}
		return waypoints;
	}

	/**
	 * Stores the id the provider assigned, taken from the last path segment of the returned Uri,
	 * so later update and delete calls address this row.
	 */
	public static Uri insert(WayPoint w, Context context) {
		ContentValues cv = createWaypointContentValues(w);
		Uri uri = context.getContentResolver().insert(WaypointEntry.CONTENT_URI, cv);
		
		long waypointId = Long.valueOf(uri.getLastPathSegment());
		w.setId(waypointId);
		return uri;
	}

	/**
	 * Distance in meters from this waypoint's position to the given location, or 0 when either
	 * position is missing.
	 */
	public float calcDistanceTo(Location wayPoint) {
		if(wayPoint == null || (getLocation() == null) || (getLocation().toLocation() == null)){
			return 0;
		}
		return getLocation().toLocation().distanceTo(wayPoint);
	}

	/**
	 * Steps run in this order: the photo file and photo row, only for photo content; then the
	 * POILocation row; then the waypoint row by id; finally the track statistics.
	 */
	public void delete(boolean deleteFile) {
		if(contentType == CONTENT_TYPE_PHOTO){
			Photo photo = Photo.findPhotoById(contentId, mContext);
			if(photo!=null){
				if(deleteFile){
					String photoFilePath = photo.getAbsolutePath();
					if(photoFilePath!=null){
						File photoFile = new File(photoFilePath);
						FileSystemUtils.delete(photoFile, false);
					}
					else{
						Log.e(LOGTAG, "URI doesn't point to local file. Can't delete file");
					}
				}

				Photo.deletePhoto(photo, mContext);			
			}			
		}

		if(poiLocation!=null){
			poiLocation.delete();
		}

		Uri uri = WaypointEntry.getContentUri(String.valueOf(id));
		int deleted = mContext.getContentResolver().delete(uri, null, null);
		Log.d(LOGTAG, "Delete waypoint "+id+" affected rows="+deleted);

		// A trackId of 0 means no owning track. Otherwise the track's stored waypoint count is
		// lowered by one and saved.
		if(trackId != 0 ){
			Track t = Track.build(trackId, mContext);
			TrackStatistics stats = TrackStatistics.getTrackStatisticsByTrack(t, mContext);
			stats.setWayPointCnt(stats.getWayPointCnt()-1);
			stats.update(true);
		}
	}

	public String getAddress() {
		return address;
	}

	public long getContentId() {
		return contentId;
	}

	/**
	 * Returns the absolute path of the attached photo, or null for non-photo content or a photo
	 * that cannot be found.
	 */
	public String getContentPath() {
		String path = null;
		if(contentType == CONTENT_TYPE_PHOTO){
			Photo p = Photo.findPhotoById(contentId, mContext);
			if(p!=null){
				path = p.getAbsolutePath();
			}
		}
		return path;
	}

	public int getContentType() {
		return contentType;
	}

	/**
	 * Only the no-content and photo codes have strings; any other code is reported as NO_CONTENT.
	 */
	public String getContentTypeString(){
		String type = CONTENT_TYPE_NOCONTENT_STR;
		if(contentType == CONTENT_TYPE_NOCONTENT){
			type = CONTENT_TYPE_NOCONTENT_STR;
		}else if(contentType == CONTENT_TYPE_PHOTO){
			type = CONTENT_TYPE_PHOTO_STR;
		}
		return type;
	}

	public POILocation getLocation() {
		return poiLocation;
	}

	public long getLocationId() {
		return poiLocation.getId();
	}

	/**
	 * Returns 0 when no location is set.
	 */
	public long getCreatedAt() {
		return poiLocation!=null ? poiLocation.getCreatedAt() : 0;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	/**
	 * Two menu entries, edit details and delete, keyed by OP_EDIT_POI_INFO and OP_DELETE_POI, with
	 * labels from the given context's resources.
	 */
	public final List<KeyValue> getOperations(Context c){
		List <KeyValue> items = new ArrayList<KeyValue>();

		items.add(new KeyValue(OP_EDIT_POI_INFO, c.getResources().getString(R.string.ctx_edit_details)));
		items.add(new KeyValue(OP_DELETE_POI, c.getResources().getString(R.string.ctx_delete)));
		return items;
	}

	public String getTitle() {
		return title;
	}

	public long getTrackId() {
		return trackId;
	}

	public int getType() {
		return type;
	}
	
	public void setAddress(String addr) {
		this.address = addr != null ? addr : "";
	}

	/**
	 * Links the photo to this waypoint's current id and inserts it, so call it after insert or
	 * build has set the id. The photo id is then kept as contentId. The waypoint row is not
	 * written here, so contentType and contentId persist only after update.
	 */
	public Photo setContent(Photo photo) {
		this.contentType = CONTENT_TYPE_PHOTO;
		photo.setWayPointId(id);
		Photo.insert(photo, mContext);
		this.contentId = photo.getId();
		return photo;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setDescription(String description) {
		this.description = description != null ? description : "";
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocation(POILocation l) {
		this.poiLocation = l;
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public void setType(int wpt) {
		this.type = wpt;
	}

	/**
	 * Overwrites the row for this object's id with all current fields; the id must already be set.
	 */
	public void update(){
		ContentValues cv = createWaypointContentValues(this);
		Uri uri = WaypointEntry.getContentUri(String.valueOf(this.getId()));
		int rows = mContext.getContentResolver().update(uri, cv, null, null);
		Log.d(LOGTAG, "Update waypoint " + this.getId() + " updated rows="+rows);

	}

	/**
	 * Deletes the old location row, inserts the new one and takes its id, then rewrites the
	 * waypoint row so locationId points to it. poiLocation must be non-null on entry.
	 */
	public void updateLocation(POILocation l) {
		poiLocation.delete();
		poiLocation = l;
		Uri poiUri = POILocation.insert(poiLocation, mContext);
		long pointId = Long.valueOf(poiUri.getLastPathSegment());
		poiLocation.setId(pointId);	
		update();
	}

}
