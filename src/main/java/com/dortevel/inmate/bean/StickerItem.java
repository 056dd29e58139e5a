/*
 * Describes a sticker as a whole: an id, a title, an image URL, and its placement given as
 * position, rotation, width and height. Every value is a string taken from JSON under the Gson
 * field names. Gson uses the no-argument constructor. The Parcel constructor and writeToParcel
 * pass an instance between Android components. The eight strings go into the Parcel without names,
 * so the read order and the write order must stay the same.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StickerItem implements Parcelable {
    /**
     * Kept as the string the JSON gives; a missing key leaves it null.
     */
    @SerializedName("sticker_id")
    private String stickerId;

    @SerializedName("sticker_title")
    private String stickerTitle;

    @SerializedName("sticker_image_url")
    private String stickerImageUrl;

    @SerializedName("sticker_pos_x")
    private String stickerPositionX;

    @SerializedName("sticker_pos_y")
    private String stickerPositionY;

    @SerializedName("sticker_rotation")
    private String stickerRotation;

    @SerializedName("sticker_width")
    private String stickerWidth;

    @SerializedName("sticker_height")
    private String stickerHeight;

    public StickerItem() {
    }

    /**
     * Order is id, title, image URL, X, Y, rotation, width, height, matching writeToParcel.
     * Because every field is a string, swapping two lines would put values into the wrong fields
     * without any error.
     */
    protected StickerItem(Parcel in) {
        stickerId = in.readString();
        stickerTitle = in.readString();
        stickerImageUrl = in.readString();
        stickerPositionX = in.readString();
        stickerPositionY = in.readString();
        stickerRotation = in.readString();
        stickerWidth = in.readString();
        stickerHeight = in.readString();
    }

    /**
     * Used by Android to recreate StickerItem objects from a Parcel; it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getStickerTitle() {
        return stickerTitle;
    }

    public void setStickerTitle(String stickerTitle) {
        this.stickerTitle = stickerTitle;
    }

    public String getStickerImageUrl() {
        return stickerImageUrl;
    }

    public void setStickerImageUrl(String stickerImageUrl) {
        this.stickerImageUrl = stickerImageUrl;
    }

    public String getStickerPositionX() {
        return stickerPositionX;
    }

    public void setStickerPositionX(String stickerPositionX) {
        this.stickerPositionX = stickerPositionX;
    }

    public String getStickerPositionY() {
        return stickerPositionY;
    }

    public void setStickerPositionY(String stickerPositionY) {
        this.stickerPositionY = stickerPositionY;
    }

    public String getStickerRotation() {
        return stickerRotation;
    }

    public void setStickerRotation(String stickerRotation) {
        this.stickerRotation = stickerRotation;
    }

    public String getStickerWidth() {
        return stickerWidth;
    }

    public void setStickerWidth(String stickerWidth) {
        this.stickerWidth = stickerWidth;
    }

    public String getStickerHeight() {
        return stickerHeight;
    }

    public void setStickerHeight(String stickerHeight) {
        this.stickerHeight = stickerHeight;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written too, and readString gives them back as null on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stickerId);
        dest.writeString(stickerTitle);
        dest.writeString(stickerImageUrl);
        dest.writeString(stickerPositionX);
        dest.writeString(stickerPositionY);
        dest.writeString(stickerRotation);
        dest.writeString(stickerWidth);
        dest.writeString(stickerHeight);
    }
}
