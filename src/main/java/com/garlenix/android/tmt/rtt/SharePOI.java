/*
 * Holds a point of interest shared in real time: the location kept by ShareLocation plus a title,
 * a description and photo details. The WayPoint constructor copies the title and description and
 * sets hasPhoto from the waypoint's content type. The photo URL, thumbnail URL and bitmap start
 * null and are filled in later through their setters.
 */
package com.garlenix.android.tmt.rtt;

import android.graphics.Bitmap;

import com.garlenix.android.tmt.model.WayPoint;

public class SharePOI extends ShareLocation {

    private String title;
    private String description;
    private boolean hasPhoto;
    private String photoDownloadUrl;
    private String thumbnailDownloadUrl;
    private Bitmap photoBitmap;

    public SharePOI() {
        super();
    }

    /**
     * Dereferences waypoint.getLocation() directly, so both the waypoint and its location must be
     * non-null.
     */
    public SharePOI(WayPoint waypoint) {
        super(waypoint.getLocation().toLocation());
        title = waypoint.getTitle();
        description = waypoint.getDescription();
        photoDownloadUrl = null;
        // content type 1 marks a waypoint with an attached photo
        if (waypoint.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) 
            hasPhoto = true;
        else 
            hasPhoto = false;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getPhotoBitmap() { return photoBitmap; }

    public String getPhotoDownloadUrl() {
        return photoDownloadUrl;
    }

    public String getThumbnailDownloadUrl() { return thumbnailDownloadUrl; }

    public String getTitle() {
        return title;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) { this.photoBitmap = photoBitmap; }

    public void setPhotoDownloadUrl(String photoDownloadUrl) {
        this.photoDownloadUrl = photoDownloadUrl;
    }

    public void setThumbnailDownloadUrl(String thumbnailDownloadUrl) { this.thumbnailDownloadUrl = thumbnailDownloadUrl; }

}
