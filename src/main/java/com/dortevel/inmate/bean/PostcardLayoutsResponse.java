/*
 * Keeps the reply's "data" as a raw JSON tree and converts it into PostcardLayoutsData only when
 * asked.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PostcardLayoutsResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement postcardLayoutsDataJson;

    private PostcardLayoutsData postcardLayoutsData;

    public Response getResponse() {
        return response;
    }

    /**
     * Runs a fresh Gson parse on each call; the result is null when "data" was missing.
     */
    public PostcardLayoutsData getPostcardLayoutsData() {
        return postcardLayoutsData = new Gson().fromJson(postcardLayoutsDataJson,
                PostcardLayoutsData.class);
    }
}
