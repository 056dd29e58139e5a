/*
 * Gson target for a password-change result: only a result string and a message.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordData {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
