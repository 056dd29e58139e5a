/*
 * Gson target for a country lookup: result, message and the Country entries under "countryList".
 * The list is null when that key is absent.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryList {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("countryList")
    private ArrayList<Country> countryArrayList;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Country> getCountryArrayList() {
        return countryArrayList;
    }
}
