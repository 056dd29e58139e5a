/*
 * LibraryImagesData holds the "data" part of a library-images reply: pagination text, the image
 * list and a message.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/***
 * Library Images Data
 * ***/

public class LibraryImagesData {
    /**
     * The JSON key starts with a capital "P"; the value is kept as a raw string, not parsed into
     * numbers.
     */
    @SerializedName("Pagination")
    private String pagination;
    @SerializedName("images")
    private ArrayList<LibraryImages> libraryImages;
    @SerializedName("message")
    private String message;

    public String getPagination() {
        return pagination;
    }

    public ArrayList<LibraryImages> getLibraryImages() {
        return libraryImages;
    }

    public String getMessage() {
        return message;
    }
}
