/*
 * Gson target for a payment reply: a result string plus the PaymentData object read from the data
 * key.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("result")
    private String result;

    @SerializedName("data")
    private PaymentData paymentData;

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public String getResult() {
        return result;
    }
}
