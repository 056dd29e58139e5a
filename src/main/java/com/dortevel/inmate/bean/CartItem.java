/*
 * Describes one cart entry: product id, title, type, thumbnail and price, all as strings. Gson
 * fills it from JSON, and it travels between Android components as a Parcelable. There are no
 * setters, so the fields change only through deserialization or the Parcel constructor. The
 * constructor and writeToParcel must handle the five fields in the same order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CartItem implements Parcelable {
    @SerializedName("id")
    private String productId;

    @SerializedName("product_title")
    private String productTitle;

    @SerializedName("product_type")
    private String productType;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("price")
    private String price;

    /**
     * Reads the five strings in the order writeToParcel writes them. Reordering either side
     * without the other puts values into the wrong fields, for example a price into thumbnail.
     */
    protected CartItem(Parcel in) {
        productId = in.readString();
        productTitle = in.readString();
        productType = in.readString();
        thumbnail = in.readString();
        price = in.readString();
    }

    /**
     * Lets Android recreate CartItem objects and typed arrays from a Parcel.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductType() {
        return productType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * The price stays the server's string; any arithmetic has to parse it first.
     */
    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor expects, and nulls survive as nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productTitle);
        dest.writeString(productType);
        dest.writeString(thumbnail);
        dest.writeString(price);
    }
}
