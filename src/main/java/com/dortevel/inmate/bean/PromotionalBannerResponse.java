/*
 * Top-level banner reply that pairs the shared Response status block with the banner payload
 * parsed directly from "data".
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PromotionalBannerResponse {
    public Response getResponse() {
        return response;
    }

    public PromotionalBannerData getPromotionalBannerData() {
        return promotionalBannerData;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private PromotionalBannerData promotionalBannerData;
}
