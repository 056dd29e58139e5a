/*
 * Gson target for one coupon: id, code, title, active flag and percent. Every value is kept as the
 * server's string, so flags and numbers need parsing before use.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class CouponItem {
    @SerializedName("id")
    private String couponId;

    @SerializedName("coupon_code")
    private String couponCode;

    @SerializedName("coupon_title")
    private String couponTitle;

    /**
     * The active flag stays a string, not a boolean, so callers must compare it against the
     * server's own value.
     */
    @SerializedName("is_active")
    private String isCouponActive;

    /**
     * The percent is a string and must be parsed before it can be used in a discount calculation.
     */
    @SerializedName("coupon_percent")
    private String couponPercent;

    public String getCouponId() {
        return couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public String getIsCouponActive() {
        return isCouponActive;
    }

    public String getCouponPercent() {
        return couponPercent;
    }
}
