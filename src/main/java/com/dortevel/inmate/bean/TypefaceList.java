/*
 * Holds the list Gson reads from the "typefaces" array; the getter returns null when that key is
 * absent.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Bean to hold typefaces
 */

public class TypefaceList {

    @SerializedName("typefaces")
    private ArrayList<FontTypeface> typefaceArrayList;

    public ArrayList<FontTypeface> getTypefaceArrayList() {
        return typefaceArrayList;
    }
}
