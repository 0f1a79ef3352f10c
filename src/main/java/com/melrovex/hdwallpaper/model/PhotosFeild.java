/*
 * Plain holder for one wallpaper's tag, full photo URL, thumbnail URL and time stamp. Only the two
 * URLs have getters, so they are the only fields other code reads back.
 */
package com.melrovex.hdwallpaper.model;

/**
 * One wallpaper of the "Nature_Image_Wallpaper" node.
 */
public class PhotosFeild {

    private String tag;
    private String photoUrl;
    private String thumbUrl;
    private Long timeStamp;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
