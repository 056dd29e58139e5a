/*
 * Country reply holding the "response" status and the "data" element as raw JSON, which
 * getCountryList converts on demand.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CountryResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement countryListJson;

    private CountryList countryList;

    public Response getResponse() {
        return response;
    }

    public JsonElement getCountryListJson() {
        return countryListJson;
    }

    /**
     * Parses countryListJson with a new Gson each call, so each call returns a separate
     * CountryList, or null when "data" was absent.
     */
    public CountryList getCountryList() {
        return countryList = new Gson().fromJson(countryListJson, CountryList.class);
    }
}
