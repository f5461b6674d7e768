/*
 * Holds one share payload together with its kind and its origin; MailSharer reads the kind to
 * decide whether the data is a Uri or a String path.
 */
package com.garlenix.android.tmt.share;

public class ShareData {

    public enum SHARE_DATA_ORIGIN {
        MAP,
        CHART,
        DETAILS,
        COMBINED,
        OTHER,
    }

    /**
     * BITMAP_URI data is a Uri, BITMAP_PATH and TRACK_FILE_PATH data are String paths, and
     * MailSharer does not attach BITMAP data.
     */
    public enum SHARE_DATA {
        BITMAP,
        BITMAP_PATH,
        BITMAP_URI,
        TRACK_FILE_PATH,
    }

    private SHARE_DATA_ORIGIN mOrigin;
    private Object mData;
    private SHARE_DATA mDataTpe;

    public Object getData() {
        return mData;
    }

    public SHARE_DATA getDataType() {
        return mDataTpe;
    }

    public SHARE_DATA_ORIGIN getOrigin() {
        return mOrigin;
    }

    public void setData(Object mData) {
        this.mData = mData;
    }

    public void setDataType(SHARE_DATA mDataTpe) {
        this.mDataTpe = mDataTpe;
    }

    public void setOrigin(SHARE_DATA_ORIGIN mOrigin) {
        this.mOrigin = mOrigin;
    }
}
