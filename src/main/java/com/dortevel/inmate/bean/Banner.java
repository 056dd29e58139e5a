package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Home screen banner: an image, and optionally a video that a tap on the banner plays.
 */
public class Banner {
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Null or blank when the banner has no video.
     */
    @SerializedName("video_url")
    private String videoUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
