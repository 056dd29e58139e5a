package com.dortevel.inmate.instagramImages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the media API's answer: the items, and the paging block whose "next" URL is absent
 * on the last page. A refused call carries only "error" (code 190 for an expired or revoked
 * token).
 */
public class InstagramMediaResponse {
    private static final int INVALID_TOKEN = 190;

    @SerializedName("data")
    private ArrayList<InstagramMedia> data;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("error")
    private Error error;

    public ArrayList<InstagramMedia> getData() {
        return data;
    }

    /**
     * The URL of the following page, or null on the last one.
     */
    public String getNextPageUrl() {
        return paging == null ? null : paging.next;
    }

    public boolean isTokenInvalid() {
        return error != null && error.code == INVALID_TOKEN;
    }

    private static class Paging {
        @SerializedName("next")
        private String next;
    }

    private static class Error {
        @SerializedName("code")
        private int code;
    }
}
