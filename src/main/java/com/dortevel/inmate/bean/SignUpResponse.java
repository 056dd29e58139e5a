/*
 * Sign-up reply carrying the status block, a top-level "detail" string, and "data" kept as a raw
 * JsonElement for later conversion.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse {

    public Response getResponse() {
        return response;
    }

    public String getDetail() {
        return detail;
    }

    public JsonElement getSignUpDataJson() {
        return signUpDataJson;
    }

    public SignUpData getSignUpData() {
        // Converts data to SignUpData anew on each call and stores the result; a missing or null
        // element returns null.
        Gson gson = new Gson();
        signUpData = gson.fromJson(signUpDataJson, SignUpData.class);
        return signUpData;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("detail")
    private String detail;
    @SerializedName("data")
    private JsonElement signUpDataJson;
    private SignUpData signUpData;
}
