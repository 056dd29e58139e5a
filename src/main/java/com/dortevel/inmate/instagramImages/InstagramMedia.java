package com.dortevel.inmate.instagramImages;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the user's Instagram media as the media API returns it; for an album the URL is
 * that of its first image, for a video it is the video itself.
 */
public class InstagramMedia {
    @SerializedName("id")
    private String id;
    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("media_url")
    private String mediaUrl;

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
