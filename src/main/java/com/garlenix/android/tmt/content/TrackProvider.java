/*
 * Exposes the app's SQLite tables (tracks, track statistics, track locations, waypoints, segments,
 * POI locations and photo content) as a content provider keyed by URI. Each public entry point
 * maps the URI to a UrlType through the shared UriMatcher, picks a table and, for item URIs, adds
 * a row-id condition taken from the last path segment. Inserts, updates and deletes run in their
 * own transaction on the single database opened in onCreate, then notify observers of the URI.
 * query returns a cursor registered for change notification on that same URI. onCreate must have
 * opened the database before any other call uses it.
 */
package com.garlenix.android.tmt.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.garlenix.android.tmt.content.contract.POILocationContract;
import com.garlenix.android.tmt.content.contract.PhotoContentContract;
import com.garlenix.android.tmt.content.contract.SegmentContract;
import com.garlenix.android.tmt.content.contract.TrackContract;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract;
import com.garlenix.android.tmt.content.contract.TrackerLocationContract;
import com.garlenix.android.tmt.content.contract.WaypointContract;
import com.garlenix.android.tmt.db.DatabaseOpenHelper;

public class TrackProvider extends ContentProvider {
	private static final String LOGTAG = "TrackProvider";

	/* Enumerated type used for urls supported by this provider. */
	enum UrlType {
		/**
		 * The matcher registers each ordinal as its match code, and getUrlType turns the code back
		 * into a constant by that ordinal, so both directions stay in step as long as every
		 * constant is registered through ordinal().
		 */
		TRACKS,
		TRACKS_ID,
		STATISTICS,
		STATISTICS_ID,
		TRACKLOCATIONS,
		TRACKLOCATION_ID,
		WAYPOINTS,
		WAYPOINT_ID,
		SEGEMNTS,
		SEGMENT_ID,
		POILOCATIONS,
		POILOCATION_ID,
		PHOTOCONTENT,
		PHOTOCONTENT_ID,
	}

	/**
	 * NO_MATCH (-1) is the root code, so an unregistered URI matches as -1, which getUrlType turns
	 * into an exception.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Each collection path has an item twin whose "#" accepts only a numeric segment, so
		// "tracks/12" matches TRACKS_ID but "tracks/abc" matches nothing.
		sUriMatcher.addURI("com.garlenix.android.tmt", "tracks", UrlType.TRACKS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "tracks/#", UrlType.TRACKS_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "track_statistics", UrlType.STATISTICS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "track_statistics/#", UrlType.STATISTICS_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "tracklocations", UrlType.TRACKLOCATIONS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "tracklocations/#", UrlType.TRACKLOCATION_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "waypoints", UrlType.WAYPOINTS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "waypoints/#", UrlType.WAYPOINT_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "segments", UrlType.SEGEMNTS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "segments/#", UrlType.SEGMENT_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "poilocations", UrlType.POILOCATIONS.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "poilocations/#", UrlType.POILOCATION_ID.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "photocontent", UrlType.PHOTOCONTENT.ordinal());
		sUriMatcher.addURI("com.garlenix.android.tmt", "photocontent/#", UrlType.PHOTOCONTENT_ID.ordinal());
	}

	/*
	 * The database helper instance
	 */
	private DatabaseOpenHelper mDbHelper;

	/*
	 * The database instance
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The framework calls this one; it hands the provider's own context to the overload.
		return onCreate(getContext());
	}

	/**
	 * Takes the context explicitly instead of calling getContext(), and opens the one database
	 * handle that every later call uses.
	 */
	boolean onCreate(Context context) {
		if (!canAccess()) {
			return false;
		}

		boolean result = false;
		mDbHelper = new DatabaseOpenHelper(context);

		try {
			// A SQLiteException here is logged and swallowed, leaving db null so that the method
			// reports false instead of throwing.
			db = mDbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.e(LOGTAG, "Unable to open database for writing.", e);

		}

		// The provider counts as started only when a writable database was obtained.
		if (db != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Only the four collection types listed support bulk insertion; TRACKS, STATISTICS,
	 * PHOTOCONTENT and every item URI fall to the default and throw.
	 */
	private int bulkInsertContentValues(Uri uri, UrlType urlType, ContentValues[] values) {

		switch (urlType) {
		case TRACKLOCATIONS:
			return bulkInsertTrackLocation(uri, values);

		case WAYPOINTS:
			return bulkInsertWaypoints(uri, values);

		case SEGEMNTS:
			return bulkInsertSegments(uri, values);

		case POILOCATIONS:
			return bulkInsertWaypointLocations(uri, values);

		default:
			throw new IllegalArgumentException("Unknown url " + uri);
		}
	}

	/**
	 * Inserts rows one at a time and stops at the first failure. The caller's transaction is then
	 * never marked successful, so the rows already written in this call roll back with it. On
	 * success the count equals values.length.
	 */
	private int bulkInsertSegments(Uri uri, ContentValues[] values) {
		int rowsInserted = 0;

		for (ContentValues cv : values) {
			final long id = db.insert("segments", null, cv);
			// This treats an id of 0 as a failure as well as -1, unlike the single-row inserts,
			// which reject only negative ids.
			if (id <= 0) {
				throw new SQLException("Failed to bulk insert  segemnts " + uri);
			}

			++rowsInserted;
		}

		return rowsInserted;
	}

	/**
	 * Same loop as the segment bulk insert, but it writes to tracklocations and does not check the
	 * required location keys that insertTrackLocation demands.
	 */
	private int bulkInsertTrackLocation(Uri uri, ContentValues[] values) {
		int rowsInserted = 0;

		for (ContentValues cv : values) {
			final long id = db.insert("tracklocations", null, cv);
			if (id <= 0) {
				throw new SQLException("Failed to bulk insert  track locations" + uri);
			}

			++rowsInserted;
		}

		return rowsInserted;
	}

	/**
	 * Bulk path for POILOCATIONS URIs; rows go to the poilocations table.
	 */
	private int bulkInsertWaypointLocations(Uri uri, ContentValues[] values) {
		int rowsInserted = 0;

		for (ContentValues cv : values) {
			final long id = db.insert("poilocations", null, cv);
			if (id <= 0) {
				throw new SQLException("Failed to bulk insert waypoint locations " + uri);
			}

			++rowsInserted;
		}

		return rowsInserted;
	}

	/**
	 * Bulk path for WAYPOINTS URIs, with the same all-or-nothing rule through the caller's
	 * transaction.
	 */
	private int bulkInsertWaypoints(Uri uri, ContentValues[] values) {
		int rowsInserted = 0;

		for (ContentValues cv : values) {
			final long id = db.insert("waypoints", null, cv);
			if (id <= 0) {
				throw new SQLException("Failed to bulk insert waypoints " + uri);
			}

			++rowsInserted;
		}

		return rowsInserted;
	}

	/* Can the calling process access the database. */
	private boolean canAccess() {
		Binder.getCallingPid();
		android.os.Process.myPid();
		// Returns true in every case, so the early-return branches guarding each entry point are
		// never taken.
		return true;
	}

	/*
	 * Get the type of url encoded in the given url.
	 */
	private UrlType getUrlType(Uri uri) {
		// UriMatcher returns -1 for an unknown URI, and any other value is one of the ordinals
		// registered above.
		int match = sUriMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown url " + uri);
		}
		// For example, match 5 gives UrlType.TRACKLOCATION_ID.
		return UrlType.values()[match];
	}

	/**
	 * Only collection URIs can be inserted into; an item URI such as tracks/3 reaches the default
	 * and throws IllegalArgumentException.
	 */
	private Uri insertContentValues(Uri uri, UrlType urlType, ContentValues values) {

		switch (urlType) {
			case TRACKS:
				return insertTrack(uri, values);
			case STATISTICS:
				return insertTrackStatistics(uri, values);
			case TRACKLOCATIONS:
				return insertTrackLocation(uri, values);
			case WAYPOINTS:
				return insertWaypoint(uri, values);
			case SEGEMNTS:
				return insertSegment(uri, values);
			case POILOCATIONS:
				return insertPOILocation(uri, values);
			case PHOTOCONTENT:
				return insertPhotoContent(uri, values);
			default:
				throw new IllegalArgumentException("Unknown url " + uri);
		}
	}

	private Uri insertPOILocation(Uri uri, ContentValues values) {
		// "locationId" is the null-column hack, which lets an empty ContentValues still insert a
		// row with only that column set to NULL.
		final long id = db.insert("poilocations",
				"locationId", values);

		// SQLiteDatabase.insert returns -1 on failure; throwing here makes insert() skip
		// setTransactionSuccessful, so nothing is committed.
		if (id < 0) {
			throw new SQLException("Failed to insert a POILOcation " + uri);
		}

		Uri.Builder builder = POILocationContract.POILocationEntry.CONTENT_URI.buildUpon();
		// The result is built from the contract's content URI and not from the request URI; a new
		// row id 42 yields that content URI with "/42" appended.
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertPhotoContent(Uri uri, ContentValues values) {
		final long id = db.insert("photocontent",
				"contentId", values);

		if (id < 0) {
			throw new SQLException("Failed to insert a Photo " + uri);
		}

		Uri.Builder builder = PhotoContentContract.PhotoContentEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertSegment(Uri uri, ContentValues values) {
		// The null-column hack is "segmentId", used as for the other single-row inserts.
		final long id = db.insert("segments", "segmentId", values);
		if (id < 0) {
			throw new SQLException("Failed to insert a segment " + uri);
		}

		Uri.Builder builder = SegmentContract.SegmentEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertTrack(Uri uri, ContentValues values) {
		// Inserting into tracks with "trackId" as the null-column hack.
		final long id = db.insert("tracks", "trackId", values);
		if (id < 0) {
			throw new SQLException("Failed to insert a track " + uri);
		}

		Uri.Builder builder = TrackContract.TrackEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertTrackLocation(Uri uri, ContentValues values) {
		// The keys are checked exactly as spelled here ("lattitude", "longitude", "createdat"); if
		// any is absent the method throws before touching the table, and insert() rolls back its
		// open transaction.
		if (!(values.containsKey("lattitude")
				&& values.containsKey("longitude")
				&& values.containsKey("createdat"))) {
			throw new IllegalArgumentException("Latitude, longitude, and time values are required.");
		}

		final long id = db.insert("tracklocations",
				"locationId", values);

		if (id < 0) {
			// SQLiteException is a subclass of SQLException, so callers catching SQLException see
			// it like the other insert failures.
			throw new SQLiteException("Failed to insert a track location " + uri);
		}

		Uri.Builder builder = TrackerLocationContract.TrackerLocationEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertTrackStatistics(Uri uri, ContentValues values) {
		// Uses "trackStatId" as the null-column hack for empty value sets.
		final long id = db.insert("track_statistics",
				"trackStatId", values);
		if (id < 0) {
			throw new SQLException("Failed to insert a track statistic " + uri);
		}

		Uri.Builder builder = TrackStatisticsContract.TrackStatisticsEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	private Uri insertWaypoint(Uri uri, ContentValues values) {
		// Inserts a waypoint, then returns the waypoint contract URI with the new id.
		final long id = db.insert("waypoints", "waypointId", values);
		if (id < 0) {
			throw new SQLException("Failed to insert a waypoint " + uri);
		}

		Uri.Builder builder = WaypointContract.WaypointEntry.CONTENT_URI.buildUpon();
		return ContentUris.appendId(builder, id).build();
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (!canAccess()) {
			return 0;
		}

		// A null array is replaced by an empty one, so the loop does nothing, the count is 0 and
		// observers are still notified.
		if (values == null) {
			values = new ContentValues[0];
		}

		int count = 0;

		// Resolving the URI type first means an unknown URI throws before any transaction is
		// opened.
		UrlType urlType = getUrlType(uri);

		try {
			// Running every row in one transaction makes the batch all-or-nothing; endTransaction
			// in finally rolls back if an insert threw before setTransactionSuccessful.
			db.beginTransaction();

			count = bulkInsertContentValues(uri, urlType, values);

			// Commit our changes in the database.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notify that data for this uri has changed.
		getContext().getContentResolver().notifyChange(uri, null, false);

		// The count is returned only after the commit; on failure the exception propagates and no
		// notification is sent.
		return count;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		if (!canAccess()) {
			return 0;
		}

		// tracks is the default table, and vacuumDb stays true only for TRACKS and TRACKS_ID;
		// every other branch clears it.
		String tableName = "tracks";
		boolean vacuumDb = true;

		// What kind of access?
		switch (getUrlType(uri)) {
		case TRACKS:
			break;

		case TRACKS_ID:
			// The id is concatenated into the SQL text, so deleting tracks/7 with selection
			// "name=?" runs "trackId=7 AND (name=?)" with the caller's args unchanged.
			String whereId = "trackId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereId + " AND (" + selection + ")";
			} else {
				selection = whereId;
			}
			break;

		case STATISTICS_ID:
			// The id is bound as a parameter: a selection "a=?" becomes "(a=?) AND
			// (trackStatId=?)" with the id appended to the args. The case then falls through to
			// STATISTICS to pick the table.
			selection = DatabaseUtils.concatenateWhere(selection, "trackStatId=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
		case STATISTICS:
			tableName = "track_statistics";
			vacuumDb = false;
			break;
		case TRACKLOCATION_ID:
			// Same bound-parameter pattern, then falls through to TRACKLOCATIONS for the table
			// name and to skip the vacuum.
			selection = DatabaseUtils.concatenateWhere(selection, "locationId=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
		case TRACKLOCATIONS:
			tableName = "tracklocations";
			vacuumDb = false;
			break;
		case WAYPOINTS:
			tableName = "waypoints";
			vacuumDb = false;
			break;

		case WAYPOINT_ID:
			// Waypoint item deletes splice the id into the SQL text like TRACKS_ID, but also
			// switch the table and leave vacuumDb true.
			String whereWaypointId = "waypointId" +
					"=" + uri.getPathSegments().get(1);
			tableName = "waypoints";
			if (!TextUtils.isEmpty(selection)) {
				selection = whereWaypointId + " AND (" + selection + ")";
			} else {
				selection = whereWaypointId;
			}
			break;
		case SEGMENT_ID:
			// Bound id parameter, falling through to SEGEMNTS to set the table.
			selection = DatabaseUtils.concatenateWhere(selection, "segmentId=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
        case SEGEMNTS:
            tableName = "segments";
            vacuumDb = false;
            break;

		case POILOCATIONS:
			tableName = "poilocations";
			vacuumDb = false;
			break;

		case POILOCATION_ID:
			// Like WAYPOINT_ID, this sets the table itself and leaves vacuumDb true.
			String whereLocationId = "locationId" +
					"=" + uri.getPathSegments().get(1);
			tableName = "poilocations";
			if (!TextUtils.isEmpty(selection)) {
				selection = whereLocationId + " AND (" + selection + ")";
			} else {
				selection = whereLocationId;
			}
			break;

		case PHOTOCONTENT_ID:
			// Bound contentId parameter, then falls through to PHOTOCONTENT.
			selection = DatabaseUtils.concatenateWhere(selection, "contentId=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
		case PHOTOCONTENT:
			tableName = "photocontent";
			vacuumDb = false;
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		Log.w(LOGTAG, "Deleting table " + tableName);

		int count = 0;
		try {
			db.beginTransaction();
			// With a null selection SQLiteDatabase.delete removes every row in the table, so a
			// bare collection URI empties it.
			count = db.delete(tableName, selection, selectionArgs);

			// Commit our changes to the database.
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

		// Notify that data for this uri has changed.
		getContext().getContentResolver().notifyChange(uri, null, false);

		// Compacting happens only after the transaction has ended, because SQLite does not allow
		// VACUUM inside a transaction.
		if (vacuumDb) {
			// Cleanup any used space in the db.
			Log.i(LOGTAG, "Vacuuming the database.");
			db.execSQL("VACUUM");
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		if (!canAccess()) {
			return null;
		}

		// What kind of access?
		switch (getUrlType(uri)) {
			case TRACKS:
				// Each collection URI gets a "dir" type and each item URI an "item" type with the
				// same subtype, following Android's cursor MIME convention.
				return "vnd.android.cursor.dir/vnd.garlenix.track";

			case TRACKS_ID:
				return "vnd.android.cursor.item/vnd.garlenix.track";

			case STATISTICS:
				return "vnd.android.cursor.dir/vnd.garlenix.track_statistic";

			case STATISTICS_ID:
				return "vnd.android.cursor.item/vnd.garlenix.track_statistic";

			case TRACKLOCATIONS:
				return "vnd.android.cursor.dir/vnd.garlenix.tracklocation";

			case TRACKLOCATION_ID:
				return "vnd.android.cursor.item/vnd.garlenix.tracklocation";

			case WAYPOINTS:
				return "vnd.android.cursor.dir/vnd.garlenix.waypoint";

			case WAYPOINT_ID:
				return "vnd.android.cursor.item/vnd.garlenix.waypoint";

			case SEGEMNTS:
				return "vnd.android.cursor.dir/vnd.garlenix.segment";

			case SEGMENT_ID:
				return "vnd.android.cursor.item/vnd.garlenix.segment";

			case POILOCATIONS:
				return "vnd.android.cursor.dir/vnd.garlenix.poilocation";

			case POILOCATION_ID:
				return "vnd.android.cursor.item/vnd.garlenix.poilocation";

			case PHOTOCONTENT:
				return "vnd.android.cursor.dir/vnd.garlenix.photo";

			case PHOTOCONTENT_ID:
				return "vnd.android.cursor.item/vnd.garlenix.photo";

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!canAccess()) {
			return null;
		}

		// A null value set becomes empty, so insertTrackLocation rejects it for lacking its
		// required keys, while the other tables depend on their null-column hack.
		if (values == null) {
			values = new ContentValues();
		}

		Uri resultUri = null;

		UrlType urlType = getUrlType(uri);

		try {
			db.beginTransaction();

			// Inside the transaction any exception from the per-table insert skips the commit;
			// resultUri keeps the row's own URI, while the notification below goes to the request
			// URI.
			resultUri = insertContentValues(uri, urlType, values);

			// Commit our changes in the database.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notify that data for this uri has changed.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!canAccess()) {
			return null;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// orderBy stays null for item URIs, so a caller's sortOrder is ignored there; collection
		// URIs use it or fall back to the table's id column.
		String orderBy = null;

		// What kind of access?
		switch (getUrlType(uri)) {
		case TRACKS:
			qb.setTables("tracks");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"trackId";
			break;
		case TRACKS_ID:
			qb.setTables("tracks");
			// appendWhere adds "trackId=" plus the raw path segment as an inner condition that
			// SQLiteQueryBuilder ANDs with the caller's selection, e.g. tracks/3 gives
			// "trackId=3".
			qb.appendWhere("trackId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case STATISTICS:
			qb.setTables("track_statistics");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"trackStatId";
			break;
		case STATISTICS_ID:
			qb.setTables("track_statistics");
			qb.appendWhere("trackStatId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case TRACKLOCATIONS:
			qb.setTables("tracklocations");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"locationId";
			break;
		case TRACKLOCATION_ID:
			qb.setTables("tracklocations");
			qb.appendWhere("locationId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case WAYPOINTS:
			qb.setTables("waypoints");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"waypointId";
			break;
		case WAYPOINT_ID:
			qb.setTables("waypoints");
			qb.appendWhere("waypointId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case SEGEMNTS:
			qb.setTables("segments");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"segmentId";
			break;
        case SEGMENT_ID:
            qb.setTables("segments");
            qb.appendWhere("segmentId" + "=");
            qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case POILOCATIONS:
			qb.setTables("poilocations");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"locationId";
			break;
		case POILOCATION_ID:
			qb.setTables("poilocations");
			qb.appendWhere("locationId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		case PHOTOCONTENT:
			qb.setTables("photocontent");
			orderBy = (sortOrder != null) ?
					sortOrder :
					"contentId";
			break;
		case PHOTOCONTENT_ID:
			qb.setTables("photocontent");
			qb.appendWhere("contentId" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown url " + uri);
		}

		// No GROUP BY or HAVING is used; the builder merges its inner where with selection and
		// selectionArgs before running the query.
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Get notification changes on this uri.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		// The cursor was registered on the request URI, so a later notifyChange on that URI from
		// insert, update or delete tells its observers to requery.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!canAccess()) {
			return 0;
		}

		// tracks is the default table, kept for TRACKS and TRACKS_ID, which do not assign one.
		String table = "tracks";
		// What kind of access?
		switch (getUrlType(uri)) {
		case TRACKS:
			break;

		case TRACKS_ID:
			String whereId = "trackId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereId + " AND (" + selection + ")";
			} else {
				selection = whereId;
			}
			break;

		case STATISTICS_ID:
			// The id is spliced into the SQL text as in delete, and with no break this case falls
			// into STATISTICS, which sets the table.
			String whereStatId = "trackStatId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereStatId + " AND (" + selection + ")";
			} else {
				selection = whereStatId;
			}

		case STATISTICS:
			table = "track_statistics";
			break;

		case TRACKLOCATION_ID:
			// Falls through to TRACKLOCATIONS after adding the locationId condition.
			String whereLocationId = "locationId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereLocationId + " AND (" + selection + ")";
			} else {
				selection = whereLocationId;
			}

		case TRACKLOCATIONS:
			table = "tracklocations";
			break;

		case WAYPOINT_ID:
			String whereWaypointId = "waypointId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereWaypointId + " AND (" + selection + ")";
			} else {
				selection = whereWaypointId;
			}

		case WAYPOINTS:
			table = "waypoints";
			break;

		case SEGMENT_ID:
			// Falls through to SEGEMNTS for the table name after scoping the update to one segment
			// id.
			String whereSegmentId = "segmentId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = whereSegmentId + " AND (" + selection + ")";
			} else {
				selection = whereSegmentId;
			}

		case SEGEMNTS:
			table = "segments";
			break;

		case POILOCATION_ID:
			String wherePOILocationId = "locationId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = wherePOILocationId + " AND (" + selection + ")";
			} else {
				selection = wherePOILocationId;
			}

		case POILOCATIONS:
			table = "poilocations";
			break;

		case PHOTOCONTENT_ID:
			// Falls through to PHOTOCONTENT, which sets the table before the break.
			String wherePhotoContentId = "contentId" +
					"=" + uri.getPathSegments().get(1);
			if (!TextUtils.isEmpty(selection)) {
				selection = wherePhotoContentId + " AND (" + selection + ")";
			} else {
				selection = wherePhotoContentId;
			}
		case PHOTOCONTENT:
			table = "photocontent";
			break;

		default:
			throw new IllegalArgumentException("Unknown url " + uri);
		}

		int count = 0;
		try {
			db.beginTransaction();
			// db.update returns the number of rows changed, 0 when the selection matches nothing;
			// the result is committed only if no exception was thrown.
			count = db.update(table, values, selection, selectionArgs);
			// Commit our changes in the database.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notify that data for this uri has changed.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return count;
	}

}
