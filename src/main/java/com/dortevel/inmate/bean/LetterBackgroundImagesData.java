/*
 * LetterBackgroundImagesData holds the parsed "data" part of a background-images reply: a list of
 * LetterBackgroundImage and a message string.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/***
 * Letter Images Data
 * ***/

public class LetterBackgroundImagesData {

    /**
     * Null when the JSON has no "images" key.
     */
    @SerializedName("images")
    private ArrayList<LetterBackgroundImage> letterBackgroundImageArrayList;
    @SerializedName("message")
    private String message;

    public ArrayList<LetterBackgroundImage> getLetterBackgroundImageArrayList() {
        return letterBackgroundImageArrayList;
    }

    public String getMessage() {
        return message;
    }
}
