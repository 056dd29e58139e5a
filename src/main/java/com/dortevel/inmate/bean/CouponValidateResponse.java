/*
 * Coupon validation reply that keeps the "response" status and the raw "data" element for
 * getCouponValidateData to parse.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CouponValidateResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement couponValidateDataJson;

    private CouponValidateData couponValidateData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getCouponValidateDataJson() {
        return couponValidateDataJson;
    }

    /**
     * Builds a new CouponValidateData from the stored element on every call and stores it in the
     * field before returning it. A null element yields null.
     */
    public CouponValidateData getCouponValidateData() {
        return couponValidateData = new Gson().fromJson(couponValidateDataJson, CouponValidateData.class);
    }
}
