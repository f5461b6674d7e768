/*
 * Describes one sharing session, either a location or a track, and can be passed between Android
 * components as a Parcelable. The public constructor stamps the creation time, starts the status
 * at SHARING_STATUS_INIT and maps the SHARED_TYPE enum to one of the string constants. The
 * no-argument constructor leaves every field at its Java default. Writing to and reading from a
 * Parcel use one fixed field order, so those two methods must change together.
 */
package com.garlenix.android.tmt.rtt;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareToken implements Parcelable {
    /**
     * String forms stored in shareType; the public constructor picks one of them from the
     * SHARED_TYPE enum.
     */
    public static final String SHARED_TYPE_LOCATION = "SHARED_LOCATION";
    public static final String SHARED_TYPE_TRACK = "SHARED_TRACK";

    /**
     * Values for sharingStatus. The constructor sets INIT, and setSharingStatus accepts any
     * string, so no order of transitions is enforced here.
     */
    public static final String SHARING_STATUS_INIT = "SHARING_INITIALIZED";
    public static final String SHARING_STATUS_ACTIVE = "SHARING_ACTIVE";
    public static final String SHARING_STATUS_PAUSED = "SHARING_PAUSED";
    public static final String SHARING_STATUS_FINISHED = "SHARING_FINISHED";

    private String shareToken;
    private String userId;
    private boolean privateShared;
    private boolean deleteDataOnStop;
    private String shareType;
    private String sharingStatus;
    /**
     * Set from System.currentTimeMillis() by the public constructor, so it counts milliseconds
     * since the epoch; no setter changes it.
     */
    private long createdAt;
    private long validUntil;
    private long updateInterval;
    private int inviteCnt;

    public enum SHARED_TYPE {
        Location, Track
    }

    public ShareToken() {
        super();
    }

    public ShareToken(String shareToken, String userId, boolean privateShared, SHARED_TYPE type, long validUntil, long updateInterval) {
        this.shareToken = shareToken;
        this.userId = userId;
        this.createdAt = System.currentTimeMillis();
        this.validUntil = validUntil;
        this.privateShared = privateShared;
        this.updateInterval = updateInterval;
        this.sharingStatus = SHARING_STATUS_INIT;
        this.inviteCnt = 0;
        this.deleteDataOnStop = true;

        // A null type matches neither branch and leaves shareType null.
        if (type == SHARED_TYPE.Location) {
            this.shareType = SHARED_TYPE_LOCATION;
        } else if (type == SHARED_TYPE.Track) {
            this.shareType = SHARED_TYPE_TRACK;
        } else
            return;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getInviteCnt() {
        return inviteCnt;
    }

    public String getShareToken() {
        return shareToken;
    }

    public String getShareType() {
        return shareType;
    }

    public String getSharingStatus() {
        return sharingStatus;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public String getUserId() {
        return userId;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public boolean isDeleteDataOnStop() {
        return deleteDataOnStop;
    }

    public boolean isPrivateShared() {
        return privateShared;
    }

    public void setDeleteDataOnStop(boolean deleteDataOnStop) {
        this.deleteDataOnStop = deleteDataOnStop;
    }

    public void setInviteCnt(int inviteCnt) {
        this.inviteCnt = inviteCnt;
    }

    public void setPrivateShared(boolean privateShared) {
        this.privateShared = privateShared;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setSharingStatus(String sharingStatus) {
        this.sharingStatus = sharingStatus;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Booleans travel as bytes,
     * and any non-zero byte means true. Reordering either side shifts every later field.
     */
    protected ShareToken(Parcel in) {
        shareToken = in.readString();
        userId = in.readString();
        privateShared = in.readByte() != 0;
        shareType = in.readString();
        createdAt = in.readLong();
        validUntil = in.readLong();
        updateInterval = in.readLong();
        sharingStatus = in.readString();
        inviteCnt = in.readInt();
        deleteDataOnStop = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild tokens from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<ShareToken> CREATOR = new Creator<ShareToken>() {
        @Override
        public ShareToken createFromParcel(Parcel in) {
            return new ShareToken(in);
        }

        @Override
        public ShareToken[] newArray(int size) {
            return new ShareToken[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that ShareToken(Parcel) reads back: token, user, private
        // flag, type, three longs, status, invite count and delete flag.
        dest.writeString(shareToken);
        dest.writeString(userId);
        dest.writeByte((byte) (privateShared ? 1 : 0));
        dest.writeString(shareType);
        dest.writeLong(createdAt);
        dest.writeLong(validUntil);
        dest.writeLong(updateInterval);
        dest.writeString(sharingStatus);
        dest.writeInt(inviteCnt);
        dest.writeByte((byte) (deleteDataOnStop ? 1 : 0));
    }
}
