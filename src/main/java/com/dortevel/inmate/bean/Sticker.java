/*
 * Model for one sticker, filled by Gson from JSON and passed between Android components as a
 * Parcelable. It has only getters, so its seven strings are set by Gson or by the Parcel
 * constructor. That constructor reads them in the order writeToParcel writes them.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Sticker implements Parcelable {

    @SerializedName("id")
    private String stickerId;
    @SerializedName("sticker_title")
    private String stickerTitle;
    @SerializedName("description")
    private String stickerDescription;
    @SerializedName("sticker_image")
    private String stickerImageUrl;
    @SerializedName("type")
    private String stickerType;
    /**
     * Both flags stay as raw strings from JSON; nothing here parses them into booleans.
     */
    @SerializedName("is_active")
    private String isActive;
    @SerializedName("is_deleted")
    private String isDeleted;

    /**
     * Any field added or moved must change in this constructor and in writeToParcel at the same
     * position.
     */
    protected Sticker(Parcel in) {
        stickerId = in.readString();
        stickerTitle = in.readString();
        stickerDescription = in.readString();
        stickerImageUrl = in.readString();
        stickerType = in.readString();
        isActive = in.readString();
        isDeleted = in.readString();
    }

    /**
     * Android requires this public static field to be named CREATOR to rebuild stickers from a
     * Parcel or to size Sticker arrays.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public String getStickerId() {
        return stickerId;
    }

    public String getStickerTitle() {
        return stickerTitle;
    }

    public String getStickerDescription() {
        return stickerDescription;
    }

    public String getStickerImageUrl() {
        return stickerImageUrl;
    }

    public String getStickerType() {
        return stickerType;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stickerId);
        dest.writeString(stickerTitle);
        dest.writeString(stickerDescription);
        dest.writeString(stickerImageUrl);
        dest.writeString(stickerType);
        dest.writeString(isActive);
        dest.writeString(isDeleted);
    }
}
