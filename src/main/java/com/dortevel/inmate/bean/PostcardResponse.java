/*
 * Holds a postcard reply with "response" mapped directly and "data" left as raw JSON for
 * getPostcardData to convert.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PostcardResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement postcardDataJson;

    private PostcardData postcardData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getPostcardDataJson() {
        return postcardDataJson;
    }

    /**
     * Each call parses again and returns a new PostcardData; absent "data" yields null.
     */
    public PostcardData getPostcardData() {
        return postcardData = new Gson().fromJson(postcardDataJson, PostcardData.class);
    }
}
