/*
 * Wraps a typeface reply: a response status and a raw "data" element, which getTypefaceList
 * converts to a TypefaceList on each call. A null element yields null, and data of the wrong shape
 * throws at that point.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Bean to get Typeface response
 */
public class TypefaceResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement typefaceListJson;

    private TypefaceList typefaceList;

    public Response getResponse() {
        return response;
    }

    public JsonElement getTypefaceListJson() {
        return typefaceListJson;
    }

    public TypefaceList getTypefaceList() {
        typefaceList = new Gson().fromJson(typefaceListJson, TypefaceList.class);
        return typefaceList;
    }
}
