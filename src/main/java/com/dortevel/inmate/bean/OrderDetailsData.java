/*
 * Gson target for the data part of an order-details reply: the order from order_detail, its
 * products from product_list, and a message text.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetailsData {

    @SerializedName("order_detail")
    private Order orderDetails;

    @SerializedName("product_list")
    private ArrayList<ProductItem> productList;

    @SerializedName("message")
    private String message;

    public Order getOrderDetails() {
        return orderDetails;
    }

    public ArrayList<ProductItem> getProductList() {
        return productList;
    }

    public String getMessage() {
        return message;
    }
}
