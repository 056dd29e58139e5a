/*
 * Wraps the single postcard record found under the "postCardData" key of a reply's data, typed as
 * PostcardAreaResponse.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PostcardData {

    @SerializedName("postCardData")
    private PostcardAreaResponse postcardAreaResponse;

    public void setPostcardAreaResponse(PostcardAreaResponse postcardAreaResponse) {
        this.postcardAreaResponse = postcardAreaResponse;
    }

    public PostcardAreaResponse getPostcardAreaResponse() {
        return postcardAreaResponse;
    }
}
