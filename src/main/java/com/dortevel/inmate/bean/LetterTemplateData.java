/*
 * LetterTemplateData is one template of a letter: its id, layout type, thumbnail URL and nested
 * LetterComponentData, which Gson fills from JSON and Android passes as a Parcelable. Letter keeps
 * a list of these and rebuilds it through this class's CREATOR. The Parcel constructor and
 * writeToParcel must keep the same order: two strings, the nested component data, then the
 * thumbnail.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/***
 * Letter Template Data
 * ***/

public class LetterTemplateData implements Parcelable {
    @SerializedName("id")
    private String id;
    /**
     * Kept as a string here, unlike LetterLayout, which stores its layout type id as an int.
     */
    @SerializedName("layout_type")
    private String layoutType;
    /**
     * Filled from the nested "component_data" object; null if that key is absent.
     */
    @SerializedName("component_data")
    private LetterComponentData letterComponentData;
    @SerializedName("thumbnail")
    private String thumbnailUrl;

    /**
     * The order of reads must match writeToParcel; the thumbnail comes after the nested parcel, so
     * any change to the size of LetterComponentData's parcel is handled by that class's own read
     * and write.
     */
    protected LetterTemplateData(Parcel in) {
        id = in.readString();
        layoutType = in.readString();
        // Uses LetterComponentData's class loader so its CREATOR can be found; null comes back as
        // null.
        letterComponentData = in.readParcelable(LetterComponentData.class.getClassLoader());
        thumbnailUrl = in.readString();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setLetterComponentData(LetterComponentData letterComponentData) {
        this.letterComponentData = letterComponentData;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public LetterComponentData getLetterComponentData() {
        return letterComponentData;
    }

    /**
     * Public no-argument constructor, so callers can build a template and fill it with setters.
     */
    public LetterTemplateData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(layoutType);
        dest.writeParcelable(letterComponentData, flags);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LetterTemplateData> CREATOR = new Creator<LetterTemplateData>() {
        @Override
        public LetterTemplateData createFromParcel(Parcel in) {
            return new LetterTemplateData(in);
        }

        @Override
        public LetterTemplateData[] newArray(int size) {
            return new LetterTemplateData[size];
        }
    };
}
