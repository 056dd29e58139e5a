/*
 * Coupon-list reply: the "response" status plus a raw "data" element that getCouponItemData turns
 * into CouponItemData.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CouponListResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement couponItemDataJson;

    private CouponItemData couponItemData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getCouponItemDataJson() {
        return couponItemDataJson;
    }

    /**
     * Reparses couponItemDataJson into a new CouponItemData each time it is called. A missing or
     * JSON null "data" yields null.
     */
    public CouponItemData getCouponItemData() {
        return couponItemData = new Gson().fromJson(couponItemDataJson, CouponItemData.class);
    }
}
