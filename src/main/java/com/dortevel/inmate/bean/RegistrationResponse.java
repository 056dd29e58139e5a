/*
 * Registration reply: the shared status block plus the string under "token", exposed as the device
 * registration token.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse {

    public Response getResponse() {
        return response;
    }

    public String getDeviceRegistrationToken() {
        return deviceRegistrationToken;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("token")
    private String deviceRegistrationToken;
}
