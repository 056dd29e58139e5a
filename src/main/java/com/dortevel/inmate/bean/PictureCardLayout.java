/*
 * One selectable layout for a picture card, with an id, a sample and a thumbnail string, read by
 * Gson and parcelled as three strings whose write order in writeToParcel matches the read order in
 * the Parcel constructor.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PictureCardLayout implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("sample")
    private String sample;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * The only declared constructor, and it is protected, so outside code gets instances from Gson
     * or from a Parcel rather than building them.
     */
    protected PictureCardLayout(Parcel in) {
        id = in.readString();
        sample = in.readString();
        thumbnail = in.readString();
    }

    public static final Creator<PictureCardLayout> CREATOR = new Creator<PictureCardLayout>() {
        @Override
        public PictureCardLayout createFromParcel(Parcel in) {
            return new PictureCardLayout(in);
        }

        @Override
        public PictureCardLayout[] newArray(int size) {
            return new PictureCardLayout[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getSample() {
        return sample;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: id, sample, thumbnail.
        dest.writeString(id);
        dest.writeString(sample);
        dest.writeString(thumbnail);
    }
}
