/*
 * Gson target for a reply carrying one address: result and message strings plus the Address under
 * the "addressResponse" key, returned as is and possibly null.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class AddressResponse {
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("addressResponse")
    private Address address;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Address getAddress() {
        return address;
    }
}
