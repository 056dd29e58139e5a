/*
 * State reply that keeps "data" as a raw JsonElement until getStateList parses it into StateList.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class StateResponse {

    public Response getResponse() {
        return response;
    }

    public JsonElement getStateListJson() {
        return stateListJson;
    }

    public StateList getStateList() {
        // Parses on every call and replaces the stored StateList; a missing or null data element
        // gives null.
        Gson gson = new Gson();
        stateList = gson.fromJson(stateListJson, StateList.class);
        return stateList;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement stateListJson;
    private StateList stateList;
}
