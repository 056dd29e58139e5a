/*
 * Banner payload: a message plus the list of PromotionalBanner entries read from the
 * "promotional_banners" key. The list stays null when that key is absent.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionalBannerData {
    public String getMessage() {
        return message;
    }

    public ArrayList<PromotionalBanner> getPromotionalBannerArrayList() {
        return promotionalBannerArrayList;
    }

    @SerializedName("message")
    private String message;
    @SerializedName("promotional_banners")
    private ArrayList<PromotionalBanner> promotionalBannerArrayList;
}
