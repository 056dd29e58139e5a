/*
 * LetterLayout is a read-only layout entry (numeric layout type id, image URL and thumbnail URL)
 * that Gson fills from JSON and Android can pass as a Parcelable. It has no setters and only a
 * protected Parcel constructor, so its values are fixed once deserialization or parceling has
 * filled them.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * LetterLayout
 */
public class LetterLayout implements Parcelable {
    /**
     * Stored as an int, so the "layout_type_id" value in the JSON must be numeric.
     */
    @SerializedName("layout_type_id")
    private int layoutId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    /**
     * Reads the int and then the two strings, matching writeToParcel; this constructor is reached
     * only through CREATOR or a subclass.
     */
    protected LetterLayout(Parcel in) {
        layoutId = in.readInt();
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutId);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LetterLayout> CREATOR = new Creator<LetterLayout>() {
        @Override
        public LetterLayout createFromParcel(Parcel in) {
            return new LetterLayout(in);
        }

        @Override
        public LetterLayout[] newArray(int size) {
            return new LetterLayout[size];
        }
    };
}
