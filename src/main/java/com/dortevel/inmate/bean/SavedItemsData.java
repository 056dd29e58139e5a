/*
 * Saved-items payload: a message and the SavedItem list from "productdata", which stays null if
 * that key is missing.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SavedItemsData {

    @SerializedName("message")
    private String message;
    @SerializedName("productdata")
    private ArrayList<SavedItem> savedItemArrayList;

    public ArrayList<SavedItem> getSavedItemArrayList() {
        return savedItemArrayList;
    }

    public String getMessage() {
        return message;
    }
}
