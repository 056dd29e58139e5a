/*
 * Gson target for the "data" part of an email-change reply: result, message and the nested
 * ChangeEmail object under "changeEmail".
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ChangeEmailData {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("changeEmail")
    private ChangeEmail changeEmail;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ChangeEmail getChangeEmail() {
        return changeEmail;
    }
}
