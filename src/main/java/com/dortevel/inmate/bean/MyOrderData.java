/*
 * MyOrderData holds the "data" part of an orders reply: a message and the list of OrderDetail
 * entries.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyOrderData {
    @SerializedName("message")
    private String message;
    /**
     * Stays null when the JSON has no "orderdetail" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("orderdetail")
    private ArrayList<OrderDetail> orderdetail = null;

    public String getMessage() {
        return message;
    }

    public ArrayList<OrderDetail> getOrderdetail() {
        return orderdetail;
    }
}
