/*
 * State-list payload: result and message strings plus the State entries from the "stateList" key.
 * That key's camelCase spelling must match the server exactly.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StateList {
    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<State> getStateArrayList() {
        return stateArrayList;
    }

    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    @SerializedName("stateList")
    private ArrayList<State> stateArrayList;
}
