/*
 * Payload under a profile reply's "data" key: a result string, a message and the nested Profile
 * read from "profiledata".
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ProfileData {

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Profile getProfile() {
        return profile;
    }

    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    @SerializedName("profiledata")
    private Profile profile;

}
