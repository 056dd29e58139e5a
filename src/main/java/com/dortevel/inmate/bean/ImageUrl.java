package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of an image upload reply: the uploaded image's URL, or a message such as
 * "Signature has expired." when the upload was refused.
 */
public class ImageUrl {

    @SerializedName("url")
    private String url;

    @SerializedName("message")
    private String message;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
