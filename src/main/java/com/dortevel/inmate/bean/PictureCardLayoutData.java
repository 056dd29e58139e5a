/*
 * Gson target for a layout-list reply: the PictureCardLayout entries under layoutdata and a
 * message text. The list stays null when the reply has no layoutdata key.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PictureCardLayoutData {

    @SerializedName("layoutdata")
    private ArrayList<PictureCardLayout> pictureCardLayoutArrayList;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public ArrayList<PictureCardLayout> getPictureCardLayoutArrayList() {
        return pictureCardLayoutArrayList;
    }
}
