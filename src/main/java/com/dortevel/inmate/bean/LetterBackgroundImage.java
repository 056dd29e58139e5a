/*
 * LetterBackgroundImage is a background image reference (id and URL) that Gson fills from JSON and
 * Android can pass as a Parcelable. The constructor and writeToParcel must keep the same
 * two-string order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * LetterBackgroundImage
 */
public class LetterBackgroundImage implements Parcelable {
    /**
     * Reading accepts either "images_id" or "id", so two response shapes map to the same field;
     * Gson writes only the primary name.
     */
    @SerializedName(value = "images_id", alternate = "id")
    private String imageId;
    /**
     * Same rule as the id: "images_url" or "url" on read.
     */
    @SerializedName(value = "images_url", alternate = "url")
    private String imageUrl;

    public LetterBackgroundImage() {

    }

    /**
     * Reads id then URL, the order writeToParcel writes them.
     */
    protected LetterBackgroundImage(Parcel in) {
        imageId = in.readString();
        imageUrl = in.readString();
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LetterBackgroundImage> CREATOR = new Creator<LetterBackgroundImage>() {
        @Override
        public LetterBackgroundImage createFromParcel(Parcel in) {
            return new LetterBackgroundImage(in);
        }

        @Override
        public LetterBackgroundImage[] newArray(int size) {
            return new LetterBackgroundImage[size];
        }
    };
}
