package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Bean that holds content of terms of use
 */

public class TermsOfUse {

    /**
     * Filled only by Gson; null when the key is missing.
     */
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
