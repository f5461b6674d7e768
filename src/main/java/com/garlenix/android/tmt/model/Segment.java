/*
 * Persists segments of a track, each holding a track id, start and stop times, and start and stop
 * indexes, through the segment content provider. Writes go through createSegmentContentValues,
 * which insert, bulkInsert and update share. Reads go through build, which getSegments applies to
 * each row of one track. Deletes work either per segment by id or for a whole track at once
 * through deleteByTrackId.
 */
package com.garlenix.android.tmt.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.content.contract.SegmentContract;

import java.util.ArrayList;
import java.util.List;

public class Segment {

    private static final String LOGTAG = Segment.class.getSimpleName();

    private Context mContext;

    /**
     * Provider row id. Update and delete use it to build the item URI, and it is left out of the
     * written values.
     */
    private long id;
    private long trackId;
    private long startedAt;
    private long stoppedAt;
    /**
     * Int indexes saved in the startidx and stopidx columns.
     */
    private int startIdx;
    private int stopIdx;

    public Segment(Context ctx) {
        mContext = ctx;
    }

    /**
     * Reads the cursor's current row, so the caller positions the cursor first.
     */
    public static Segment build(Cursor c, Context ctx) {
        Segment s = new Segment(ctx);
        s.setId(c.getLong(c.getColumnIndex("segmentId")));
        s.setTrackId(c.getLong(c.getColumnIndex("trackId")));
        s.setStartedAt(c.getLong(c.getColumnIndex("startedat")));
        s.setStoppedAt(c.getLong(c.getColumnIndex("stoppedat")));
        s.setStartIdx(c.getInt(c.getColumnIndex("startidx")));
        s.setStopIdx(c.getInt(c.getColumnIndex("stopidx")));
        return s;
    }

    /**
     * Converts each segment in list order and inserts them in one provider call, returning the
     * provider's inserted count.
     */
    public static long bulkInsert(List<Segment> segments, Context ctx) {
        ContentValues[] vals = new ContentValues[segments.size()];
        int i = 0;
        for(Segment loc : segments) {
            vals[i] = createSegmentContentValues(loc);
            i++;
        }
        long rets = ctx.getContentResolver().bulkInsert(SegmentContract.SegmentEntry.CONTENT_URI, vals);
        Log.d(LOGTAG, "Segments bulk insert inserted " + rets + " segments of " + segments.size() + " segments");
        return rets;
    }

    public static final ContentValues createSegmentContentValues(Segment seg) {
        ContentValues values = new ContentValues();

        values.put("trackId", seg.getTrackId());
        values.put("startedat", seg.getStartedAt());
        values.put("stoppedat", seg.getStoppedAt());
        values.put("startidx", seg.getStartIdx());
        values.put("stopidx", seg.getStopIdx());

        return values;
    }

    /**
     * Removes every segment row whose trackId equals id. The selection embeds the numeric id
     * directly; for example, id 7 gives "trackId = 7".
     */
    public static void deleteByTrackId(long id, Context ctx){
        String selection = "trackId = " + id;
        int rows = ctx.getContentResolver().delete(SegmentContract.SegmentEntry.CONTENT_URI, selection, null);
        Log.d(LOGTAG, "Delete track segments by trackId " + id + " affected rows=" + rows);
    }

    /**
     * Returns an empty list rather than null when the query gives no cursor or no rows. A new
     * cursor sits before the first row, so the moveToNext loop visits each row once.
     */
    public static final List<Segment> getSegments(long trackId, Context ctx) {
        List<Segment> segments = new ArrayList<Segment>();
        String selection = "trackId = " + trackId;
        Cursor c = ctx.getContentResolver().query(SegmentContract.SegmentEntry.CONTENT_URI, null, selection, null, null);
        if (c != null && c.getCount() > 0) {
            while(c.moveToNext()) {
                segments.add(Segment.build(c, ctx));
            }
        }
        if (c != null) {
            c.close();
        }
        return segments;
    }

    public static Uri insert(Segment loc, Context ctx) {
        ContentValues vals = createSegmentContentValues(loc);
        return ctx.getContentResolver().insert(SegmentContract.SegmentEntry.CONTENT_URI, vals);
    }

    /**
     * Overwrites all mapped columns of the row addressed by loc's id and returns the provider's
     * updated row count.
     */
    public static int update(Segment loc, Context ctx) {
        ContentValues vals = createSegmentContentValues(loc);
        int rows = ctx.getContentResolver().update(SegmentContract.SegmentEntry.getContentUri(String.valueOf(loc.getId())), vals, null, null);
        Log.d(LOGTAG, "Update segment " + loc.getId() + " updated rows=" + rows);
        return rows;
    }

    /**
     * Deletes only this segment through its item URI, using the context kept at construction.
     */
    public void delete(){
        int rows = mContext.getContentResolver().delete(SegmentContract.SegmentEntry.getContentUri(String.valueOf(id)), null, null);
        Log.d(LOGTAG, "Delete segment " + id + " affected rows=" + rows);
    }

    public long getId() {
        return id;
    }

    public int getStartIdx() {
        return startIdx;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public int getStopIdx() {
        return stopIdx;
    }

    public long getStoppedAt() {
        return stoppedAt;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStartIdx(int startIdx) {
        this.startIdx = startIdx;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setStopIdx(int stopIdx) {
        this.stopIdx = stopIdx;
    }

    public void setStoppedAt(long stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
