package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * City list payload found under "data", shaped like CountryList and StateList.
 */
public class CityList {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("cityList")
    private ArrayList<City> cityArrayList;

    public String getMessage() {
        return message;
    }

    /**
     * Null, not empty, when "cityList" is absent.
     */
    public ArrayList<City> getCityArrayList() {
        return cityArrayList;
    }
}
