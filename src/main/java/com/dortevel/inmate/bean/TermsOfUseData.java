package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Bean to pass success response to parsing terms of use
 */

public class TermsOfUseData {

    /**
     * Payload inside the "data" element; terms is null if the server omits it.
     */
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("terms")
    private TermsOfUse terms;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public TermsOfUse getTerms() {
        return terms;
    }
}
