/*
 * LetterBackgroundImagesResponse wraps a background-images reply, keeping the "response" part
 * typed and the "data" part as a raw JsonElement. That element is turned into
 * LetterBackgroundImagesData only when the getter is called.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * LetterBackgroundImages
 */
public class LetterBackgroundImagesResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement letterBackgroundImagesDataJson;
    private LetterBackgroundImagesData letterBackgroundImagesData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getLetterBackgroundImagesDataJson() {
        return letterBackgroundImagesDataJson;
    }

    public LetterBackgroundImagesData getLetterBackgroundImagesData() {
        // Parses the raw element again with a new Gson on every call and overwrites the field, so
        // each call returns a new object; if "data" was absent the result is null.
        letterBackgroundImagesData = new Gson().fromJson(letterBackgroundImagesDataJson, LetterBackgroundImagesData.class);
        return letterBackgroundImagesData;
    }
}
