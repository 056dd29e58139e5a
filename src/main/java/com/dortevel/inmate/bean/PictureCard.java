/*
 * Holds one picture card: its uuid, id, name, thumbnail, product type, price and design JSON,
 * which Gson reads from keys such as noteCard_id, note_thumbnail and note_json, plus an optional
 * set of template areas. A card can also be assembled through its setters and is passed between
 * components as a Parcelable. Seven strings are parcelled in a fixed order followed by the nested
 * PictureCardAreaResponse, and the Parcel constructor reads them back in that same order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PictureCard implements Parcelable{

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("noteCard_id")
    private String pictureCardId;

    /**
     * Gson fills the name from product_name or from notecard_name, so replies using either key map
     * here.
     */
    @SerializedName(value = "product_name", alternate = "notecard_name")
    private String pictureCardName;

    @SerializedName("note_thumbnail")
    private String pictureCardThumbnail;

    @SerializedName("product_type")
    private String productType;

    @SerializedName("price")
    private String price;

    /**
     * Design data kept as raw JSON text; nothing in this class parses it.
     */
    @SerializedName("note_json")
    private String pictureCardJsonString;

    /**
     * Has no SerializedName, so Gson maps it only from a key spelled pictureCardAreaResponse;
     * otherwise it stays null until set through its setter.
     */
    private PictureCardAreaResponse pictureCardAreaResponse;

    /**
     * No-argument constructor for assembling a card through the setters.
     */
    public PictureCard() {
    }

    protected PictureCard(Parcel in) {
        uuid = in.readString();
        pictureCardId = in.readString();
        pictureCardName = in.readString();
        pictureCardThumbnail = in.readString();
        productType = in.readString();
        price = in.readString();
        pictureCardJsonString = in.readString();
        // Uses the nested class's loader to find its CREATOR; a null area written by writeToParcel
        // reads back as null.
        pictureCardAreaResponse = in.readParcelable(PictureCardAreaResponse.class.getClassLoader());
    }

    public static final Creator<PictureCard> CREATOR = new Creator<PictureCard>() {
        @Override
        public PictureCard createFromParcel(Parcel in) {
            return new PictureCard(in);
        }

        @Override
        public PictureCard[] newArray(int size) {
            return new PictureCard[size];
        }
    };

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPictureCardId(String pictureCardId) {
        this.pictureCardId = pictureCardId;
    }

    public void setPictureCardName(String pictureCardName) {
        this.pictureCardName = pictureCardName;
    }

    public void setPictureCardThumbnail(String pictureCardThumbnail) {
        this.pictureCardThumbnail = pictureCardThumbnail;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setPictureCardJsonString(String pictureCardJsonString) {
        this.pictureCardJsonString = pictureCardJsonString;
    }

    public void setPictureCardAreaResponse(PictureCardAreaResponse pictureCardAreaResponse) {
        this.pictureCardAreaResponse = pictureCardAreaResponse;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPictureCardId() {
        return pictureCardId;
    }

    public String getPictureCardName() {
        return pictureCardName;
    }

    public String getPictureCardThumbnail() {
        return pictureCardThumbnail;
    }

    public String getProductType() {
        return productType;
    }

    public String getPictureCardJsonString() {
        return pictureCardJsonString;
    }

    public PictureCardAreaResponse getPictureCardAreaResponse() {
        return pictureCardAreaResponse;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(pictureCardId);
        dest.writeString(pictureCardName);
        dest.writeString(pictureCardThumbnail);
        dest.writeString(productType);
        dest.writeString(price);
        dest.writeString(pictureCardJsonString);
        // Written last, so it must stay last when the Parcel constructor reads.
        dest.writeParcelable(pictureCardAreaResponse, flags);
    }
}
