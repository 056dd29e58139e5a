/*
 * LetterComponentData groups the parts of one letter template (address, message, image,
 * background, stickers and movable texts), mapped from JSON keys and carried between Android
 * components as a Parcelable. Each part is itself Parcelable and is written and read as a nested
 * parcel. The Parcel constructor and writeToParcel must handle the six parts in the same order, or
 * every later part is read into the wrong type.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Letter Component Data
 */
public class LetterComponentData implements Parcelable {
    /**
     * Each of these six fields comes from its own nested JSON object; a key missing from the JSON
     * leaves the field null.
     */
    @SerializedName("address")
    private Address address;
    @SerializedName("message")
    private LayoutMessageResponse letterMessageResponse;
    @SerializedName("image")
    private LayoutImageResponse letterImageResponse;
    @SerializedName("background")
    private LetterBackgroundImage backgroundImage;
    @SerializedName("stickers")
    private LayoutStickersResponse layoutStickersResponse;
    /**
     * Unlike the other five parts, this one's getter and setter sit after the constructors; it is
     * still parceled last.
     */
    @SerializedName("movable_texts")
    private LayoutMovableTextsResponse layoutMovableTextsResponse;

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setLetterMessageResponse(LayoutMessageResponse letterMessageResponse) {
        this.letterMessageResponse = letterMessageResponse;
    }

    public void setLetterImageResponse(LayoutImageResponse letterImageResponse) {
        this.letterImageResponse = letterImageResponse;
    }

    public void setBackgroundImage(LetterBackgroundImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setLayoutStickersResponse(LayoutStickersResponse layoutStickersResponse) {
        this.layoutStickersResponse = layoutStickersResponse;
    }

    public Address getAddress() {
        return address;
    }

    public LayoutMessageResponse getLetterMessageResponse() {
        return letterMessageResponse;
    }

    public LayoutImageResponse getLetterImageResponse() {
        return letterImageResponse;
    }

    public LetterBackgroundImage getBackgroundImage() {
        return backgroundImage;
    }

    public LayoutStickersResponse getLayoutStickersResponse() {
        return layoutStickersResponse;
    }


    public LetterComponentData() {

    }

    /**
     * Reads the six parts in the order writeToParcel writes them. Each read uses the class loader
     * of that part's type so Android can find its CREATOR; a part written as null comes back as
     * null.
     */
    protected LetterComponentData(Parcel in) {
        address = in.readParcelable(Address.class.getClassLoader());
        letterMessageResponse = in.readParcelable(LayoutMessageResponse.class.getClassLoader());
        letterImageResponse = in.readParcelable(LayoutImageResponse.class.getClassLoader());
        backgroundImage = in.readParcelable(LetterBackgroundImage.class.getClassLoader());
        layoutStickersResponse = in.readParcelable(LayoutStickersResponse.class.getClassLoader());
        layoutMovableTextsResponse = in.readParcelable(LayoutMovableTextsResponse.class.getClassLoader());
    }

    public LayoutMovableTextsResponse getLayoutMovableTextsResponse() {
        return layoutMovableTextsResponse;
    }

    public void setLayoutMovableTextsResponse(LayoutMovableTextsResponse layoutMovableTextsResponse) {
        this.layoutMovableTextsResponse = layoutMovableTextsResponse;
    }

    /**
     * writeParcelable stores each part's class name before its data, which is what lets the
     * matching readParcelable rebuild the right type. Flags are passed on unchanged to every part.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeParcelable(letterMessageResponse, flags);
        dest.writeParcelable(letterImageResponse, flags);
        dest.writeParcelable(backgroundImage, flags);
        dest.writeParcelable(layoutStickersResponse, flags);
        dest.writeParcelable(layoutMovableTextsResponse, flags);
    }

    @Override
    public int describeContents() {
        // Zero because no part is marked as holding a file descriptor.
        return 0;
    }

    /**
     * Used by LetterTemplateData's Parcel constructor, via readParcelable, to rebuild the nested
     * component data.
     */
    public static final Creator<LetterComponentData> CREATOR = new Creator<LetterComponentData>() {
        @Override
        public LetterComponentData createFromParcel(Parcel in) {
            return new LetterComponentData(in);
        }

        @Override
        public LetterComponentData[] newArray(int size) {
            return new LetterComponentData[size];
        }
    };
}
