/*
 * Model for one saved item, filled by Gson from product-style keys and passed between Android
 * components as a Parcelable. Its five strings are read only through getters. The Parcel
 * constructor restores them in the order writeToParcel writes them.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SavedItem implements Parcelable {

    @SerializedName("id")
    private String savedItemId;
    @SerializedName("product_title")
    private String savedItemName;
    @SerializedName("product_type")
    private String savedItemType;
    @SerializedName("thumbnail")
    private String savedItemThumbnail;
    /**
     * Same as a plain key name: no alternate key is given, so only "updated" fills this.
     */
    @SerializedName(value = "updated")
    private String lastUpdated;

    /**
     * The order here must match writeToParcel one for one, since the Parcel stores values by
     * position only.
     */
    protected SavedItem(Parcel in) {
        savedItemId = in.readString();
        savedItemName = in.readString();
        savedItemType = in.readString();
        savedItemThumbnail = in.readString();
        lastUpdated = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild items from a
     * Parcel.
     */
    public static final Creator<SavedItem> CREATOR = new Creator<SavedItem>() {
        @Override
        public SavedItem createFromParcel(Parcel in) {
            return new SavedItem(in);
        }

        @Override
        public SavedItem[] newArray(int size) {
            return new SavedItem[size];
        }
    };

    public String getSavedItemId() {
        return savedItemId;
    }

    public String getSavedItemName() {
        return savedItemName;
    }

    public String getSavedItemType() {
        return savedItemType;
    }

    public String getSavedItemThumbnail() {
        return savedItemThumbnail;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(savedItemId);
        dest.writeString(savedItemName);
        dest.writeString(savedItemType);
        dest.writeString(savedItemThumbnail);
        dest.writeString(lastUpdated);
    }
}
