/*
 * LoginData holds the fields of a login reply's "data" part: result and message strings, profile
 * image URL, uuid, first and last name, and email. It has getters only, so values are fixed once
 * Gson has filled them.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/*****
 * Login Data
 * *****/
public class LoginData {


    /**
     * Result and message are kept as plain strings; this class does not interpret them.
     */
    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    /**
     * Filled from the "image_url" key; null if the reply has no image.
     */
    @SerializedName("image_url")
    private String userProfileUrl;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("f_name")
    private String firstName;
    @SerializedName("l_name")
    private String lastName;
    @SerializedName("email")
    private String emailId;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }
}
