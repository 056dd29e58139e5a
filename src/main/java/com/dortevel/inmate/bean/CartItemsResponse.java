/*
 * Cart reply holding the "response" status and the unparsed "data" element, which getCartItemsData
 * turns into CartItemsData.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CartItemsResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement cartItemsDataJson;

    private CartItemsData cartItemsData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getCartItemsDataJson() {
        return cartItemsDataJson;
    }

    /**
     * Creates a new Gson and reparses the element on every call instead of reusing the previous
     * result. A null or JSON null "data" gives null.
     */
    public CartItemsData getCartItemsData() {
        return cartItemsData = new Gson().fromJson(cartItemsDataJson, CartItemsData.class);
    }
}
