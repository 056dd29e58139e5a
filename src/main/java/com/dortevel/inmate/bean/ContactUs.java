/*
 * Gson target for a contact form reply, holding only the result and message strings.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ContactUs {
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
