/*
 * LibraryImagesResponse wraps a library-images reply and, unlike its sibling response classes,
 * lets Gson bind "data" straight to LibraryImagesData in one pass.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * LibraryImagesResponse
 */
public class LibraryImagesResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private LibraryImagesData libraryImagesData;

    public Response getResponse() {
        return response;
    }

    public LibraryImagesData getLibraryImagesData() {
        return libraryImagesData;
    }
}
