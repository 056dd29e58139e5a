/*
 * Gson target for the coupon list: a message and the CouponItem array under "coupon_list",
 * returned without a default.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CouponItemData {
    @SerializedName("message")
    private String message;

    @SerializedName("coupon_list")
    private ArrayList<CouponItem> couponItemArrayList;

    public String getMessage() {
        return message;
    }

    public ArrayList<CouponItem> getCouponItemArrayList() {
        return couponItemArrayList;
    }
}
