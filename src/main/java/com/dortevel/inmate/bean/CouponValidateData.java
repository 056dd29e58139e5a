/*
 * Gson target for a coupon check: a message plus one matching coupon.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class CouponValidateData {
    @SerializedName("message")
    private String message;

    /**
     * Uses the same "coupon_list" key as CouponItemData but reads it as a single CouponItem, so
     * this reply must carry an object there, not an array.
     */
    @SerializedName("coupon_list")
    private CouponItem couponItem;

    public String getMessage() {
        return message;
    }

    public CouponItem getCouponItem() {
        return couponItem;
    }
}
