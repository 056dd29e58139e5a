/*
 * Pairs one Order with its product lines, which Gson reads from the keys orderList and
 * Product_list, and carries both across a Parcel. The order is written as a nested Parcelable and
 * the products as a typed list, so reading must use Order's class loader and then
 * ProductItem.CREATOR, in that same order.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetail implements Parcelable {

    @SerializedName("orderList")
    private Order order;

    @SerializedName("Product_list")
    private ArrayList<ProductItem> productList;

    protected OrderDetail(Parcel in) {
        order = in.readParcelable(Order.class.getClassLoader());
        productList = in.createTypedArrayList(ProductItem.CREATOR);
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    public Order getOrder() {
        return order;
    }

    public ArrayList<ProductItem> getProductList() {
        return productList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
        // writeTypedList stores only the items, so the reader needs the ProductItem creator to
        // rebuild them.
        dest.writeTypedList(productList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
