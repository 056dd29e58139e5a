/*
 * Gson target listing the PostCardBorder entries under "postCardBorder", together with a message.
 * The list is null if the key is missing.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BorderData {
    @SerializedName("message")
    private String message;

    @SerializedName("postCardBorder")
    private ArrayList<PostCardBorder> postCardBorder;

    public ArrayList<PostCardBorder> getPostCardBorder() {
        return postCardBorder;
    }

    public String getMessage() {
        return message;
    }
}
