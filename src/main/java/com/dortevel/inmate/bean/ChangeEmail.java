/*
 * Gson target echoing an email change: the user's uuid, the email under "email" and a result
 * string, all read-only.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ChangeEmail {
    @SerializedName("uuid")
    private String userUUid;

    @SerializedName("email")
    private String emailId;

    @SerializedName("result")
    private String result;

    public String getUserUUid() {
        return userUUid;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getResult() {
        return result;
    }
}
