/*
 * Stores photo records that link a file path to a waypoint, reading and writing them through the
 * photo content provider. Records are fetched with findPhotoById, which build(long) delegates to,
 * or built from a positioned cursor. They are written with insert, which also copies the
 * provider-assigned id back onto the object so a later deletePhoto can address the same row.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.content.contract.PhotoContentContract;

public class Photo {

    public static final String PHOTO_JPG_MIMETYPE = "image/jpeg";
    private static final String LOGTAG = Photo.class.getSimpleName();

    private Context mContext;

    private long id;
    private long wayPointId;
    /**
     * File path, stored in and read from the uri column.
     */
    private String mAbsolutePath;

    public Photo(Context ctx) {
        mContext = ctx;
    }

    public static Photo build(long id, Context ctx) {
        return findPhotoById(id,ctx);
    }

    /**
     * Reads the cursor's current row using the contentId, waypointId and uri columns. The caller
     * positions the cursor first.
     */
    public static Photo build(Cursor c, Context ctx) {
        Photo photo = new Photo(ctx);

        photo.setId(c.getLong(c.getColumnIndex("contentId")));
        photo.setWayPointId(c.getLong(c.getColumnIndex("waypointId")));
        photo.setAbsolutePath(c.getString(c.getColumnIndex("uri")));

        return photo;
    }

    public static final ContentValues createPhotoContentValues(Photo photo) {
        ContentValues values = new ContentValues();

        values.put("waypointId", photo.getWayPointId());
        values.put("uri", photo.getAbsolutePath());

        return values;
    }

    /**
     * Static synchronized, so concurrent deletes in this process take the Photo class lock one at
     * a time. Matches on contentId using a bound argument and returns the provider's affected row
     * count.
     */
    public static synchronized int deletePhoto(Photo photo, Context ctx) {
        String selection = "contentId = ?";
        String[] selectionArgs = new String[] { Long.toString(photo.getId()) };

        int rowsAffected = ctx.getContentResolver().delete(PhotoContentContract.PhotoContentEntry.CONTENT_URI, selection, selectionArgs);
        Log.d(LOGTAG, "Delete photo " + photo.getId() + " affected rows=" + rowsAffected);

        return rowsAffected;
    }

    public static Photo findPhotoById(long id, Context ctx) {
        Photo photo = null;

        // A negative id or a null context skips the query and returns null; for example, id -1
        // returns null at once.
        if(id > -1 && ctx != null) {
            String[] projection = null;
            String selection = "contentId = ?";
            String[] selectionArgs = new String[] { Long.toString(id) };
            Cursor c = ctx.getContentResolver().query(PhotoContentContract.PhotoContentEntry.CONTENT_URI, projection, selection, selectionArgs, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        photo = build(c, ctx);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return photo;
    }

    /**
     * Takes the new row id from the last path segment of the returned URI; for example, a URI
     * ending in /42 sets id 42 on the photo.
     */
    public static Uri insert(Photo photo, Context ctx) {
        ContentValues vals = createPhotoContentValues(photo);
        Uri photoUri = ctx.getContentResolver().insert(PhotoContentContract.PhotoContentEntry.CONTENT_URI, vals);
        photo.setId(Long.valueOf(photoUri.getLastPathSegment()));
        return photoUri;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public long getId() { return id; }

    public long getWayPointId() {
        return wayPointId;
    }

    public void setAbsolutePath(String mAbsolutePath) {
        this.mAbsolutePath = mAbsolutePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWayPointId(long wayPointId) {
        this.wayPointId = wayPointId;
    }
}
