/*
 * LetterResponse wraps a letter reply, keeping "response" typed and "data" as a raw JsonElement
 * until getLetterData parses it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Letter Response
 */
public class LetterResponse {

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement letterDataJson;
    private LetterData letterData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getLetterDataJson() {
        return letterDataJson;
    }

    public LetterData getLetterData() {
        // Each call runs a new Gson parse into LetterData and overwrites the field, returning null
        // if "data" was absent.
        letterData = new Gson().fromJson(letterDataJson, LetterData.class);
        return letterData;
    }
}
