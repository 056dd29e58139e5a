/*
 * Outer address-list reply that keeps the "response" status and holds "data" as an unparsed
 * JsonElement. getAddressList turns that element into an AddressList on request.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AddressListResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement addressListJson;

    private AddressList addressList;

    public Response getResponse() {
        return response;
    }

    public JsonElement getAddressListJson() {
        return addressListJson;
    }

    /**
     * Parses addressListJson with a new Gson on every call and caches nothing useful: each call
     * returns a fresh AddressList. If "data" is absent or JSON null, the result is null.
     */
    public AddressList getAddressList() {
        return addressList = new Gson().fromJson(addressListJson, AddressList.class);
    }
}
