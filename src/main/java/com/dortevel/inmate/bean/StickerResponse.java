package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Sticker list reply; "data" is bound straight to StickerData.
 */
public class StickerResponse {
    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private StickerData stickerData;

    public Response getResponse() {
        return response;
    }

    public StickerData getStickerData() {
        return stickerData;
    }
}
