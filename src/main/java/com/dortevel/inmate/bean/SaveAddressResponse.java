/*
 * Save-address reply whose "data" stays a raw JsonElement until getAddressResponse converts it to
 * AddressResponse.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SaveAddressResponse {

    public Response getResponse() {
        return response;
    }

    public JsonElement getAddressResponseJson() {
        return addressResponseJson;
    }

    public AddressResponse getAddressResponse() {
        // Runs a fresh Gson parse on each call and overwrites the stored object; a missing or null
        // data element gives null.
        Gson gson = new Gson();
        addressResponse = gson.fromJson(addressResponseJson, AddressResponse.class);
        return addressResponse;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement addressResponseJson;
    private AddressResponse addressResponse;
}
