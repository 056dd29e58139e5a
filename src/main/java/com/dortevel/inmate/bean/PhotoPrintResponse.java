/*
 * Wraps a photo-print reply and keeps its data member as raw JSON until getPhotoPrintData types
 * it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PhotoPrintResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement photoPrintDataJson;

    private PhotoPrintData photoPrintData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getPhotoPrintDataJson() {
        return photoPrintDataJson;
    }

    /**
     * Parses again on each call with a new Gson and overwrites the cached field; a null data
     * element gives null.
     */
    public PhotoPrintData getPhotoPrintData() {
        photoPrintData = new Gson().fromJson(photoPrintDataJson, PhotoPrintData.class);
        return photoPrintData;
    }
}
