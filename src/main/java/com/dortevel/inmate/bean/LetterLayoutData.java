/*
 * LetterLayoutData holds the parsed "data" part of a layout reply: a message plus separate primary
 * and secondary lists of LetterLayout.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * LetterLayoutData
 */
public class LetterLayoutData {
    /**
     * Bound to the JSON key spelled "messsage" with three s letters; a plain "message" key does
     * not fill this field.
     */
    @SerializedName("messsage")
    private String message;
    /**
     * Primary and secondary layouts arrive as two separate arrays and are never merged here.
     */
    @SerializedName("primarylayout")
    private ArrayList<LetterLayout> primaryLetterLayoutArrayList;
    @SerializedName("secondarylayout")
    private ArrayList<LetterLayout> secondaryLetterLayoutArrayList;

    public ArrayList<LetterLayout> getSecondaryLetterLayoutArrayList() {
        return secondaryLetterLayoutArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<LetterLayout> getPrimaryLetterLayoutArrayList() {
        return primaryLetterLayoutArrayList;
    }
}
