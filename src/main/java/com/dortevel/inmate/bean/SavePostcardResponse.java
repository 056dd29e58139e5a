/*
 * Save-postcard reply that pairs the shared status block with SavedPostCardData parsed directly
 * from the "data" key.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class SavePostcardResponse {

    public Response getResponse() {
        return response;
    }

    public SavedPostCardData getSavedPostCardData() {
        return savedPostCardData;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private SavedPostCardData savedPostCardData;
}
