/*
 * Email-change reply that keeps the "response" status and holds "data" as a raw JsonElement until
 * getChangeEmailData parses it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ChangeEmailResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement changeEmailDataJson;

    private ChangeEmailData changeEmailData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getChangeEmailDataJson() {
        return changeEmailDataJson;
    }

    /**
     * Returns a freshly parsed ChangeEmailData on every call. Changes made to an earlier result
     * are not seen by later calls. Absent "data" gives null.
     */
    public ChangeEmailData getChangeEmailData() {
        return changeEmailData = new Gson().fromJson(changeEmailDataJson, ChangeEmailData.class);
    }
}
