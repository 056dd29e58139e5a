/*
 * Holds one image placed on a sticker: its URL plus its position, rotation, width and height, all
 * kept as strings exactly as they arrive in JSON under the Gson field names. Gson fills the fields
 * through the no-argument constructor. The Parcel constructor and writeToParcel let an instance
 * travel between Android components. The Parcel format carries no field names, so both must handle
 * the six strings in the same order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StickerImageItem implements Parcelable {
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Position, rotation and size stay strings, so callers parse them to numbers themselves; a
     * missing JSON key leaves the field null.
     */
    @SerializedName("image_pos_x")
    private String imagePositionX;

    @SerializedName("image_pos_y")
    private String imagePositionY;

    @SerializedName("image_rotation")
    private String imageRotation;

    @SerializedName("image_width")
    private String imageWidth;

    @SerializedName("image_height")
    private String imageHeight;

    public StickerImageItem() {
    }

    /**
     * Reads in the order writeToParcel writes: URL, X, Y, rotation, width, height. A new field
     * must go in at the same place in both methods.
     */
    protected StickerImageItem(Parcel in) {
        imageUrl = in.readString();
        imagePositionX = in.readString();
        imagePositionY = in.readString();
        imageRotation = in.readString();
        imageWidth = in.readString();
        imageHeight = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<StickerImageItem> CREATOR = new Creator<StickerImageItem>() {
        @Override
        public StickerImageItem createFromParcel(Parcel in) {
            return new StickerImageItem(in);
        }

        @Override
        public StickerImageItem[] newArray(int size) {
            return new StickerImageItem[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePositionX() {
        return imagePositionX;
    }

    public void setImagePositionX(String imagePositionX) {
        this.imagePositionX = imagePositionX;
    }

    public String getImagePositionY() {
        return imagePositionY;
    }

    public void setImagePositionY(String imagePositionY) {
        this.imagePositionY = imagePositionY;
    }

    public String getImageRotation() {
        return imageRotation;
    }

    public void setImageRotation(String imageRotation) {
        this.imageRotation = imageRotation;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(imagePositionX);
        dest.writeString(imagePositionY);
        dest.writeString(imageRotation);
        dest.writeString(imageWidth);
        dest.writeString(imageHeight);
    }
}
