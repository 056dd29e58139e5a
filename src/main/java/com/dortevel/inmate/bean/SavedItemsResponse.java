/*
 * Saved-items reply that pairs the shared status block with SavedItemsData parsed directly from
 * "data".
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class SavedItemsResponse {

    public Response getResponse() {
        return response;
    }

    public SavedItemsData getSavedItemsData() {
        return savedItemsData;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private SavedItemsData savedItemsData;
}
