/*
 * LoginResponse wraps a login reply, keeping "response" typed and "data" as a raw JsonElement
 * until getLoginData parses it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/***
 * Login response
 * ***/
public class LoginResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement loginDataJson;

    public Response getResponse() {
        return response;
    }

    public JsonElement getLoginDataJson() {
        return loginDataJson;
    }

    public LoginData getLoginData() {
        // Builds a new LoginData with a fresh Gson on every call and does not store it; returns
        // null if "data" was absent.
        return new Gson().fromJson(loginDataJson, LoginData.class);
    }

}
