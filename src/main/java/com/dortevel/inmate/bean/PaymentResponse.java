/*
 * Wraps a payment reply and keeps its data member as raw JSON until getPaymentData is called.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement paymentDataJson;

    private PaymentData paymentData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getPaymentDataJson() {
        return paymentDataJson;
    }

    /**
     * Parses afresh with a new Gson on each call and overwrites the cached field; a null data
     * element gives null.
     */
    public PaymentData getPaymentData() {
        paymentData = new Gson().fromJson(paymentDataJson, PaymentData.class);
        return paymentData;
    }
}
