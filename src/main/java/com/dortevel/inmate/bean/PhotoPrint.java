/*
 * Describes one photo-print product, filled either by Gson from keys such as picture_id, price and
 * data_json or field by field through its setters, and passes it between Android components as a
 * Parcelable. The images it covers are held as one JSON string rather than a parsed list.
 * Parceling writes six string fields in a fixed order that the Parcel constructor reads back in
 * the same order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoPrint implements Parcelable{

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("picture_id")
    private String pictureId;

    @SerializedName("picture_name")
    private String pictureName;

    @SerializedName("product_type")
    private String productType;

    @SerializedName("price")
    private String price;

    /**
     * Kept as unparsed JSON text; nothing in this class parses or checks it.
     */
    @SerializedName("data_json")
    private String photoPrintImagesJsonString;

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * No-argument constructor for building an instance through the setters.
     */
    public PhotoPrint() {
    }

    /**
     * Reads the six parcelled strings in the order writeToParcel writes them; thumbnail is not
     * among them.
     */
    protected PhotoPrint(Parcel in) {
        uuid = in.readString();
        pictureId = in.readString();
        pictureName = in.readString();
        productType = in.readString();
        price = in.readString();
        photoPrintImagesJsonString = in.readString();
    }

    public static final Creator<PhotoPrint> CREATOR = new Creator<PhotoPrint>() {
        @Override
        public PhotoPrint createFromParcel(Parcel in) {
            return new PhotoPrint(in);
        }

        @Override
        public PhotoPrint[] newArray(int size) {
            return new PhotoPrint[size];
        }
    };

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPhotoPrintImagesJsonString() {
        return photoPrintImagesJsonString;
    }

    public void setPhotoPrintImagesJsonString(String photoPrintImagesJsonString) {
        this.photoPrintImagesJsonString = photoPrintImagesJsonString;
    }

    /**
     * Static accessor that returns the same CREATOR field.
     */
    public static Parcelable.Creator<PhotoPrint> getCREATOR() {
        return CREATOR;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Writes uuid, pictureId, pictureName, productType, price and the images JSON, in the order
     * the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(pictureId);
        dest.writeString(pictureName);
        dest.writeString(productType);
        dest.writeString(price);
        dest.writeString(photoPrintImagesJsonString);
    }
}
