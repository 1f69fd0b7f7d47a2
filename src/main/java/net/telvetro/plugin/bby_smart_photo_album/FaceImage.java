/*
 * A plain mutable holder, filled setter by setter and later given its score through setSimi. It
 * validates nothing, so each field stays 0 or null until it is set, and setting the uri does not
 * change the path, or the reverse.
 */
package net.telvetro.plugin.bby_smart_photo_album;

import android.net.Uri;

/**
 * A gallery photo as the media provider describes it, with the similarity of its face to the
 * source face once one is found.
 */
public class FaceImage {
    private long id;
    private long width;
    private long height;
    private String bucketDisplayName;
    /**
     * Kept as the raw long it is given; no unit conversion happens here.
     */
    private long dateAdded;
    private String mimeType;
    private Uri imageUri;
    private String imagePath;
    /**
     * Stays 0.0 until setSimi runs, so a zero cannot tell an unscored photo from one scored at
     * zero.
     */
    private double simi;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public double getSimi() {
        return simi;
    }

    public void setSimi(double simi) {
        this.simi = simi;
    }
}
