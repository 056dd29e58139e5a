/*
 * Postcard border reply: a "response" status plus the raw "data" element, which getBorderData
 * parses into BorderData when asked.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class BorderResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement borderDataJson;

    private BorderData borderData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getBorderDataJson() {
        return borderDataJson;
    }

    /**
     * Runs a new Gson parse on each call, so repeated calls give separate objects. A missing or
     * JSON null "data" yields null.
     */
    public BorderData getBorderData() {
        return borderData = new Gson().fromJson(borderDataJson, BorderData.class);
    }
}
