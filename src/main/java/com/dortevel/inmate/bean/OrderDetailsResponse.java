/*
 * Wraps an order-details reply and keeps its data member as raw JSON, so it is turned into
 * OrderDetailsData only when asked for.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class OrderDetailsResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement orderDetailsDataJson;

    private OrderDetailsData orderDetailsData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getOrderDetailsDataJson() {
        return orderDetailsDataJson;
    }

    /**
     * Parses again on every call and overwrites the cached field each time; a null data element
     * yields null.
     */
    public OrderDetailsData getOrderDetailsData() {
        orderDetailsData = new Gson().fromJson(orderDetailsDataJson, OrderDetailsData.class);
        return orderDetailsData;
    }
}
