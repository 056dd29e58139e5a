/*
 * Holds one order as Gson reads it from JSON keys such as order_id, paid_amount and order_status,
 * with every value kept as a string, and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the eight fields in the same order, because a
 * Parcel stores no field names and one mismatch would shift every later value into the wrong
 * field. The delivery address arrives as JSON text and becomes an Address object only when
 * getAddress is called.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Order implements Parcelable {

    @SerializedName("userCard_id")
    private String userCardId;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("product_type")
    private String productType;

    @SerializedName("paid_amount")
    private String paidAmount;

    @SerializedName("productId")
    private String productId;

    @SerializedName("order_date")
    private String orderDate;

    @SerializedName("order_status")
    private String orderStatus;

    @SerializedName("address")
    private String address;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same position in both methods.
     */
    protected Order(Parcel in) {
        userCardId = in.readString();
        orderId = in.readString();
        productType = in.readString();
        paidAmount = in.readString();
        productId = in.readString();
        orderDate = in.readString();
        orderStatus = in.readString();
        address = in.readString();
    }

    /**
     * Lets the platform rebuild an Order, or allocate an array of them, when a Parcel is unpacked.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getUserCardId() {
        return userCardId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductType() {
        return productType;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Returns the address JSON text as received, without parsing it.
     */
    public String getAddressString() {
        return address;
    }

    /**
     * Parses the stored JSON text with a new Gson on every call, so each call returns a fresh
     * Address; a null string skips parsing and gives null.
     */
    public Address getAddress() {
        return address == null ? null : new Gson().fromJson(address, Address.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userCardId);
        dest.writeString(orderId);
        dest.writeString(productType);
        dest.writeString(paidAmount);
        dest.writeString(productId);
        dest.writeString(orderDate);
        dest.writeString(orderStatus);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
