package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of stickers, paged like LibraryImagesData: "Pagination" is "cof" while more pages
 * follow.
 */
public class StickerData {
    /**
     * The key is capitalised and must match the JSON exactly.
     */
    @SerializedName("Pagination")
    private String pagination;
    @SerializedName("stickers")
    private ArrayList<Sticker> stickerList;
    @SerializedName("message")
    private String message;

    public String getPagination() {
        return pagination;
    }

    public ArrayList<Sticker> getStickerList() {
        return stickerList;
    }

    public String getMessage() {
        return message;
    }
}
