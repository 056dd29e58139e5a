package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" payload of a letter reply, which wraps one letter under "letterdata".
 */
public class LetterData {

    @SerializedName("letterdata")
    private Letter letter;

    @SerializedName("message")
    private String message;

    public Letter getLetter() {
        return letter;
    }

    public String getMessage() {
        return message;
    }
}
