/*
 * MoveToSavedItemsResponse wraps a move-to-saved-items reply, keeping "response" typed and "data"
 * as a raw JsonElement. The element is parsed into MoveToSavedItemsData only when the getter runs.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * MoveToSavedItemsResponse
 */
public class MoveToSavedItemsResponse {

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement moveToSavedItemsDataJson;
    private MoveToSavedItemsData moveToSavedItemsData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getMoveToSavedItemsDataJson() {
        return moveToSavedItemsDataJson;
    }

    public MoveToSavedItemsData getMoveToSavedItemsData() {
        // A new Gson parses the element on every call and the field is overwritten each time; the
        // result is null when "data" was absent.
        moveToSavedItemsData = new Gson().fromJson(moveToSavedItemsDataJson, MoveToSavedItemsData.class);
        return moveToSavedItemsData;
    }
}
