/*
 * Groups the template data for up to six regions of a picture card, named front and back plus top
 * and bottom variants of each, each mapped from a JSON key such as front or back_top. Any region
 * missing from the JSON stays null, and callers must check each one before use. Instances come
 * from Gson, from the setters, or from a Parcel, where the six nested PictureCardTemplateData
 * objects are written and read one after another in the same fixed order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PictureCardAreaResponse implements Parcelable{

    @SerializedName("front")
    private PictureCardTemplateData frontTemplateData;

    @SerializedName("back")
    private PictureCardTemplateData backTemplateData;

    @SerializedName("front_top")
    private PictureCardTemplateData frontTopTemplateData;

    @SerializedName("front_bottom")
    private PictureCardTemplateData frontBottomTemplateData;

    @SerializedName("back_top")
    private PictureCardTemplateData backTopTemplateData;

    @SerializedName("back_bottom")
    private PictureCardTemplateData backBottomTemplateData;

    /**
     * Empty constructor for assembling the regions through the setters.
     */
    public PictureCardAreaResponse() {
    }

    /**
     * Reads the six regions with PictureCardTemplateData's class loader in the order writeToParcel
     * writes them; swapping two lines would, for example, put back data into the front slot.
     */
    protected PictureCardAreaResponse(Parcel in) {
        frontTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
        backTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
        frontTopTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
        frontBottomTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
        backTopTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
        backBottomTemplateData = in.readParcelable(PictureCardTemplateData.class.getClassLoader());
    }

    /**
     * Rebuilds an instance when it is read from a Parcel, including as the nested value inside
     * PictureCard's parcel.
     */
    public static final Creator<PictureCardAreaResponse> CREATOR = new Creator<PictureCardAreaResponse>() {
        @Override
        public PictureCardAreaResponse createFromParcel(Parcel in) {
            return new PictureCardAreaResponse(in);
        }

        @Override
        public PictureCardAreaResponse[] newArray(int size) {
            return new PictureCardAreaResponse[size];
        }
    };

    public void setFrontTemplateData(PictureCardTemplateData frontTemplateData) {
        this.frontTemplateData = frontTemplateData;
    }

    public void setBackTemplateData(PictureCardTemplateData backTemplateData) {
        this.backTemplateData = backTemplateData;
    }

    public void setFrontTopTemplateData(PictureCardTemplateData frontTopTemplateData) {
        this.frontTopTemplateData = frontTopTemplateData;
    }

    public void setFrontBottomTemplateData(PictureCardTemplateData frontBottomTemplateData) {
        this.frontBottomTemplateData = frontBottomTemplateData;
    }

    public void setBackTopTemplateData(PictureCardTemplateData backTopTemplateData) {
        this.backTopTemplateData = backTopTemplateData;
    }

    public void setBackBottomTemplateData(PictureCardTemplateData backBottomTemplateData) {
        this.backBottomTemplateData = backBottomTemplateData;
    }

    public PictureCardTemplateData getFrontTemplateData() {
        return frontTemplateData;
    }

    public PictureCardTemplateData getBackTemplateData() {
        return backTemplateData;
    }

    public PictureCardTemplateData getFrontTopTemplateData() {
        return frontTopTemplateData;
    }

    public PictureCardTemplateData getFrontBottomTemplateData() {
        return frontBottomTemplateData;
    }

    public PictureCardTemplateData getBackTopTemplateData() {
        return backTopTemplateData;
    }

    public PictureCardTemplateData getBackBottomTemplateData() {
        return backBottomTemplateData;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * writeParcelable records a null marker for an empty region, so regions never set come back as
     * null instead of shifting the later ones out of place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(frontTemplateData, flags);
        dest.writeParcelable(backTemplateData, flags);
        dest.writeParcelable(frontTopTemplateData, flags);
        dest.writeParcelable(frontBottomTemplateData, flags);
        dest.writeParcelable(backTopTemplateData, flags);
        dest.writeParcelable(backBottomTemplateData, flags);
    }
}
