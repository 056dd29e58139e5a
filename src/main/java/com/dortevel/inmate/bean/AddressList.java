/*
 * Gson target for the inner "data" object of an address-list reply: a result string, a message and
 * the Address entries under "listAddress". Each getter returns the raw field, so the list is null
 * when its key is missing.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressList {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("listAddress")
    private ArrayList<Address> addressArrayList;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Address> getAddressArrayList() {
        return addressArrayList;
    }
}
