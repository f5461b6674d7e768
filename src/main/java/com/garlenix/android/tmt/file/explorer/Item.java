package com.garlenix.android.tmt.file.explorer;

/**
 * One row of the file chooser. getData is the size text, getImage the name of the row's icon
 * drawable, and getDriveId the Google Drive file id the chooser hands back.
 */
public class Item {

    public enum ItemType {
        PARENT_FOLDER,
        FILE,
    }

    private int mId;
    private String mName;
    private String mData;
    private String mDate;
    private String mImage;
    private ItemType mType;
    private String mDriveId;

    public Item(int id, String name, String data, String date, String image, ItemType type, String driveId) {
        mId = id;
        mName = name;
        mData = data;
        mDate = date;
        mImage = image;
        mType = type;
        mDriveId = driveId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }

    public String getDate() {
        return mDate;
    }

    public String getImage() {
        return mImage;
    }

    public ItemType getType() {
        return mType;
    }

    public String getDriveId() {
        return mDriveId;
    }
}
