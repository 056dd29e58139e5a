/*
 * City reply pairing the "response" status with the raw "data" element, which getCityList maps
 * onto CityList when requested.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CityResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement cityListJson;

    private CityList cityList;

    public Response getResponse() {
        return response;
    }

    public JsonElement getCityListJson() {
        return cityListJson;
    }

    /**
     * Each call runs a new Gson parse of cityListJson and returns that result. A null element
     * returns null.
     */
    public CityList getCityList() {
        return cityList = new Gson().fromJson(cityListJson, CityList.class);
    }
}
