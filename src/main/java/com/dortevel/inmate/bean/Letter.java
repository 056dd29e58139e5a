/*
 * Letter is a letter product record that Gson fills from JSON (uuid, name, type, price, thumbnail
 * and the raw template string under "letterjson") and that Android can pass between components as
 * a Parcelable. Alongside the raw string it holds a typed list of LetterTemplateData, which has no
 * wire name and is filled only through its setter or the parcel. Nothing here parses the string
 * into the list, so the two can differ. Parceling depends on writeToParcel and the Parcel
 * constructor using the same field order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Letter
 */
public class Letter implements Parcelable {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("letter_thumbnail")
    private String letterCardThumbnail;
    @SerializedName("letter_name")
    private String letterName;
    @SerializedName("product_type")
    private String productType;
    @SerializedName("letter_id")
    private String letterId;
    @SerializedName("price")
    private String price;
    /**
     * Template content kept as an unparsed JSON string exactly as received; turning it into
     * objects is left to the caller.
     */
    @SerializedName("letterjson")
    private String letterTemplateDataString;
    @SerializedName("letter_type")
    private String letterType;

    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;

    public Letter() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: eight strings, then the typed
     * list. Adding, removing or reordering a field on one side without the other shifts every
     * later read.
     */
    protected Letter(Parcel in) {
        uuid = in.readString();
        letterCardThumbnail = in.readString();
        letterName = in.readString();
        productType = in.readString();
        letterId = in.readString();
        price = in.readString();
        letterTemplateDataString = in.readString();
        letterType = in.readString();
        // The list is rebuilt through LetterTemplateData.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        letterTemplateDataArrayList = in.createTypedArrayList(LetterTemplateData.CREATOR);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLetterCardThumbnail(String letterCardThumbnail) {
        this.letterCardThumbnail = letterCardThumbnail;
    }

    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setLetterId(String letterId) {
        this.letterId = letterId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLetterTemplateDataString(String letterTemplateDataString) {
        this.letterTemplateDataString = letterTemplateDataString;
    }

    public void setLetterType(String letterType) {
        this.letterType = letterType;
    }

    public void setLetterTemplateDataArrayList(ArrayList<LetterTemplateData> letterTemplateDataArrayList) {
        this.letterTemplateDataArrayList = letterTemplateDataArrayList;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLetterCardThumbnail() {
        return letterCardThumbnail;
    }

    public String getLetterName() {
        return letterName;
    }

    public String getProductType() {
        return productType;
    }

    public String getLetterId() {
        return letterId;
    }

    public String getPrice() {
        return price;
    }

    public String getLetterTemplateDataString() {
        return letterTemplateDataString;
    }

    public String getLetterType() {
        return letterType;
    }

    public ArrayList<LetterTemplateData> getLetterTemplateDataArrayList() {
        return letterTemplateDataArrayList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(letterCardThumbnail);
        dest.writeString(letterName);
        dest.writeString(productType);
        dest.writeString(letterId);
        dest.writeString(price);
        dest.writeString(letterTemplateDataString);
        dest.writeString(letterType);
        // Written last, to match the last read in the Parcel constructor.
        dest.writeTypedList(letterTemplateDataArrayList);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Letter from a parcel, including inside typed
     * lists and arrays.
     */
    public static final Creator<Letter> CREATOR = new Creator<Letter>() {
        @Override
        public Letter createFromParcel(Parcel in) {
            return new Letter(in);
        }

        @Override
        public Letter[] newArray(int size) {
            return new Letter[size];
        }
    };
}
