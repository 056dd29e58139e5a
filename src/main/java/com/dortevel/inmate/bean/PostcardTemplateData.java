/*
 * Represents one side of a postcard design: a layout type string and its component data, filled by
 * Gson from "layout_type" and "component_data". It is Parcelable, writing the type string first
 * and the nested PostcardComponentData second. The Parcel constructor reads them back in that same
 * order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PostcardTemplateData implements Parcelable {

    @SerializedName("layout_type")
    private String layoutType;


    @SerializedName("component_data")
    private PostcardComponentData postcardComponentData;

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setPostcardComponentData(PostcardComponentData postcardComponentData) {
        this.postcardComponentData = postcardComponentData;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public PostcardComponentData getPostcardComponentData() {
        return postcardComponentData;
    }

    public PostcardTemplateData() {
    }

    /**
     * Reading out of order would hand the component's bytes to readString, so both methods must
     * change together.
     */
    protected PostcardTemplateData(Parcel in) {
        layoutType = in.readString();
        postcardComponentData = in.readParcelable(PostcardComponentData.class.getClassLoader());
    }

    /**
     * Required by Android's Parcelable contract; unparceling goes through the constructor above.
     */
    public static final Creator<PostcardTemplateData> CREATOR = new Creator<PostcardTemplateData>() {
        @Override
        public PostcardTemplateData createFromParcel(Parcel source) {
            return new PostcardTemplateData(source);
        }

        @Override
        public PostcardTemplateData[] newArray(int size) {
            return new PostcardTemplateData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutType);
        dest.writeParcelable(postcardComponentData, flags);
    }
}
