/*
 * Gson target for the data part of a picture-card reply: the PictureCard under notecarddata and a
 * message text.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PictureCardData {

    @SerializedName("notecarddata")
    private PictureCard pictureCard;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public PictureCard getPictureCard() {
        return pictureCard;
    }
}
