/*
 * NotificationResponse binds only the "response" part of a notification reply, and any "data" is
 * ignored.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * NotificationResponse
 */
public class NotificationResponse {
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
