/*
 * Holds the details of one payment as Gson reads them from JSON: transaction id, total amount,
 * tax, email, first and last name, a uuid and a message. Every value, amounts and tax included, is
 * kept as a string, so any arithmetic on them needs explicit parsing first.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PaymentData {

    @SerializedName("transaction_id")
    private String transactionId;

    @SerializedName("total_amount")
    private String totalAmount;

    @SerializedName("email")
    private String email;

    @SerializedName("f_name")
    private String fName;

    @SerializedName("l_name")
    private String lName;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("tax")
    private String tax;

    @SerializedName("message")
    private String message;

    public String getTransactionId() {
        return transactionId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getEmail() {
        return email;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTax() {
        return tax;
    }

    public String getMessage() {
        return message;
    }
}
