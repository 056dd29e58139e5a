package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * FAQ payload found under "data".
 */
public class FAQData {

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("faqList")
    private ArrayList<FAQ> faqArrayList;

    public String getMessage() {
        return message;
    }

    /**
     * Null, not empty, when "faqList" is absent.
     */
    public ArrayList<FAQ> getFaqArrayList() {
        return faqArrayList;
    }
}
