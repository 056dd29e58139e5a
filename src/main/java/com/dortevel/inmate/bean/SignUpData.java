/*
 * Sign-up payload with result, message and email fields and an "otp" value. Gson reads all of them
 * as strings from the reply's data element.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class SignUpData {
    public String getResult() {
        return result;
    }

    public String getOtp() {
        return otp;
    }

    public String getMessage() {
        return message;
    }

    public String getEmailId() {
        return emailId;
    }

    @SerializedName("result")
    private String result;
    @SerializedName("otp")
    private String otp;
    @SerializedName("message")
    private String message;
    @SerializedName("email")
    private String emailId;
}
