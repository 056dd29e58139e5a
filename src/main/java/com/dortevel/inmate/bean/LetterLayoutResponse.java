/*
 * LetterLayoutResponse wraps a layout reply, keeping "response" typed and "data" as a raw
 * JsonElement that is parsed into LetterLayoutData on request.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * LetterLayoutResponse
 */
public class LetterLayoutResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement letterLayoutDataJson;
    private LetterLayoutData letterLayoutData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getLetterLayoutDataJson() {
        return letterLayoutDataJson;
    }


    public LetterLayoutData getLetterLayoutData() {
        // Parses again with a new Gson on each call and overwrites the field; null when "data" was
        // absent.
        letterLayoutData = new Gson().fromJson(letterLayoutDataJson, LetterLayoutData.class);
        return letterLayoutData;
    }
}
