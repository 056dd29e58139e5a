/*
 * LibraryImages is one library image entry (numeric id, product type, full image URL and
 * thumbnail) that Gson fills from JSON and Android passes as a Parcelable. It has setters for
 * every field but only a protected Parcel constructor. writeToParcel and the constructor both
 * handle the int id first and then three strings.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * LibraryImages
 */
public class LibraryImages implements Parcelable {
    /**
     * An int, so "id" must be numeric in the JSON; a missing key leaves it at 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("product_type")
    private String productType;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Reads the int first and then product type, image URL and thumbnail, the order writeToParcel
     * writes them.
     */
    protected LibraryImages(Parcel in) {
        id = in.readInt();
        productType = in.readString();
        imageUrl = in.readString();
        thumbnail = in.readString();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getProductType() {
        return productType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(productType);
        dest.writeString(imageUrl);
        dest.writeString(thumbnail);
    }

    @Override
    public int describeContents() {
        // Zero because nothing here is a file descriptor.
        return 0;
    }

    /**
     * Rebuilds entries from a parcel; Android also uses newArray when it restores arrays of this
     * type.
     */
    public static final Creator<LibraryImages> CREATOR = new Creator<LibraryImages>() {
        @Override
        public LibraryImages createFromParcel(Parcel in) {
            return new LibraryImages(in);
        }

        @Override
        public LibraryImages[] newArray(int size) {
            return new LibraryImages[size];
        }
    };
}
