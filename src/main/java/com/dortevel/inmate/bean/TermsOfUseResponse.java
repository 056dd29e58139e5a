/*
 * Wraps the terms-of-use reply: a response status plus a raw "data" element. On every call,
 * getTermsOfUseData turns that element into TermsOfUseData with a new Gson and replaces the stored
 * field.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Bean to get terms of use response
 */
public class TermsOfUseResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement termsOfUseDataJson;

    private TermsOfUseData termsOfUseData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getTermsOfUseDataJson() {
        return termsOfUseDataJson;
    }

    public TermsOfUseData getTermsOfUseData() {
        termsOfUseData = new Gson().fromJson(termsOfUseDataJson, TermsOfUseData.class);
        return termsOfUseData;
    }
}
