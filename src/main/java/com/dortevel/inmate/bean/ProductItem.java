/*
 * Model for one product entry, filled by Gson from JSON keys and passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel flatten and restore the same eight
 * values in the same order. The expanded flag is the only value with a setter.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductItem implements Parcelable {

    @SerializedName("price")
    private String price;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("product_title")
    private String productTitle;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("product_type")
    private String productType;
    /**
     * Gson fills this from either "product_id" or "id", so payloads that use either key land here.
     * Serializing writes "product_id".
     */
    @SerializedName(value = "product_id", alternate = "id")
    private String productId;
    @SerializedName("to_address")
    private String toAddress;
    /**
     * This field has no annotation, so Gson matches it by its field name. It stays false until
     * setExpanded changes it.
     */
    private boolean expanded=false;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected ProductItem(Parcel in) {
        price = in.readString();
        thumbnail = in.readString();
        productTitle = in.readString();
        uuid = in.readString();
        productType = in.readString();
        productId = in.readString();
        toAddress = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, so any nonzero byte restores
        // true.
        expanded = in.readByte() != 0;
    }

    public ProductItem() {
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    public String getPrice() {
        return price;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getUuid() {
        return uuid;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getToAddress() {
        return toAddress;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(thumbnail);
        dest.writeString(productTitle);
        dest.writeString(uuid);
        dest.writeString(productType);
        dest.writeString(productId);
        dest.writeString(toAddress);
        dest.writeByte((byte) (expanded ? 1 : 0));
    }
}
