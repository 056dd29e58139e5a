package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Offer card in the home screen's horizontal list: an image with a title and a subtitle.
 */
public class PromotionalBanner {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
