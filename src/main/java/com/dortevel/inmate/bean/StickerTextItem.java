/*
 * Describes a text block on a sticker: its content, a typeface id, and its position, rotation,
 * width and height, all as strings mapped from JSON under the Gson names. Gson uses the
 * no-argument constructor. The Parcel constructor and writeToParcel carry the seven strings
 * between Android components in a fixed order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StickerTextItem implements Parcelable {
    @SerializedName("content")
    private String content;

    /**
     * The JSON key "typeface" holds an id string, which is stored as given; this class does not
     * turn it into a font.
     */
    @SerializedName("typeface")
    private String typefaceId;

    @SerializedName("text_pos_x")
    private String textPositionX;

    @SerializedName("text_pos_y")
    private String textPositionY;

    @SerializedName("text_rotation")
    private String textRotation;

    @SerializedName("text_width")
    private String textWidth;

    @SerializedName("text_height")
    private String textHeight;

    public StickerTextItem() {
    }

    /**
     * Must read in the same order writeToParcel writes: content, typeface id, X, Y, rotation,
     * width, height. Otherwise values shift into the wrong fields.
     */
    protected StickerTextItem(Parcel in) {
        content = in.readString();
        typefaceId = in.readString();
        textPositionX = in.readString();
        textPositionY = in.readString();
        textRotation = in.readString();
        textWidth = in.readString();
        textHeight = in.readString();
    }

    /**
     * Android reads this static field to rebuild the object; createFromParcel delegates to the
     * Parcel constructor above.
     */
    public static final Creator<StickerTextItem> CREATOR = new Creator<StickerTextItem>() {
        @Override
        public StickerTextItem createFromParcel(Parcel in) {
            return new StickerTextItem(in);
        }

        @Override
        public StickerTextItem[] newArray(int size) {
            return new StickerTextItem[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTypefaceId() {
        return typefaceId;
    }

    public void setTypefaceId(String typefaceId) {
        this.typefaceId = typefaceId;
    }

    public String getTextPositionX() {
        return textPositionX;
    }

    public void setTextPositionX(String textPositionX) {
        this.textPositionX = textPositionX;
    }

    public String getTextPositionY() {
        return textPositionY;
    }

    public void setTextPositionY(String textPositionY) {
        this.textPositionY = textPositionY;
    }

    public String getTextRotation() {
        return textRotation;
    }

    public void setTextRotation(String textRotation) {
        this.textRotation = textRotation;
    }

    public String getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(String textWidth) {
        this.textWidth = textWidth;
    }

    public String getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(String textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Zero means no special objects, such as file descriptors, are inside.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each call writes exactly seven strings, nulls included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(typefaceId);
        dest.writeString(textPositionX);
        dest.writeString(textPositionY);
        dest.writeString(textRotation);
        dest.writeString(textWidth);
        dest.writeString(textHeight);
    }
}
