/*
 * Payload for a saved postcard: a message and the PostcardAreaResponse object read from the
 * "postcarddata" key.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class SavedPostCardData {

    public String getMessage() {
        return message;
    }

    public PostcardAreaResponse getPostcardAreaResponse() {
        return postcardAreaResponse;
    }

    @SerializedName("message")
    private String message;
    @SerializedName("postcarddata")
    private PostcardAreaResponse postcardAreaResponse;
}
