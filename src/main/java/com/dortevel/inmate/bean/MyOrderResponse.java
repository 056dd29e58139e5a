/*
 * MyOrderResponse wraps an orders reply, keeping "response" typed and "data" as a raw JsonElement
 * until getMyOrderData parses it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class MyOrderResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement myOrderDataJson;
    private MyOrderData myOrderData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getMyOrderDataJson() {
        return myOrderDataJson;
    }

    public MyOrderData getMyOrderData() {
        // Parses with a new Gson on each call and overwrites the field; null if "data" was absent.
        myOrderData = new Gson().fromJson(myOrderDataJson, MyOrderData.class);
        return myOrderData;
    }
}
