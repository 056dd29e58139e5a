/*
 * Status block shared by the response wrappers here: a result string and a message, both taken
 * straight from JSON.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class Response {
    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
}
