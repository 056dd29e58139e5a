/*
 * Password-change reply: the "response" status plus the "data" element, which stays as JSON until
 * getChangePasswordData converts it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement changePasswordDataJson;

    private ChangePasswordData changePasswordData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getChangePasswordDataJson() {
        return changePasswordDataJson;
    }

    /**
     * Parses changePasswordDataJson into a new ChangePasswordData each time it is called. If
     * "data" was missing or JSON null, it returns null.
     */
    public ChangePasswordData getChangePasswordData() {
        return changePasswordData = new Gson().fromJson(changePasswordDataJson, ChangePasswordData.class);
    }
}
