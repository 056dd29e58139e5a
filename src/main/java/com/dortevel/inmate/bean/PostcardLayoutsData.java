/*
 * Gson target for a layouts reply: a message string plus the list under "postCardtemplate". The
 * list is null, not empty, when that key is absent.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostcardLayoutsData {

    @SerializedName("message")
    private String message;

    @SerializedName("postCardtemplate")
    private ArrayList<PostCardLayout> postCardLayoutList;

    public ArrayList<PostCardLayout> getPostCardLayoutList() {
        return postCardLayoutList;
    }

    public String getMessage() {
        return message;
    }
}
