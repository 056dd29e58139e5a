/*
 * Registration payload holding the server message and the username read from the "username" key.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class RegistrationData {

    @SerializedName("message")
    private String message;
    @SerializedName("username")
    private String userName;

    public String getMessage() {
        return message;
    }

    public String getUserName() {
        return userName;
    }
}
