/*
 * Gson target for the data part of a photo-print reply: the PhotoPrint under picturedata and a
 * message text.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PhotoPrintData {

    @SerializedName("picturedata")
    private PhotoPrint photoPrint;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public PhotoPrint getPhotoPrint() {
        return photoPrint;
    }
}
