/*
 * Read-only Gson target for one postcard layout entry: serial number, layout id and name,
 * dimension, image URL and a back-side character limit.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PostCardLayout {

    @SerializedName("serial_no")
    private int serialNo;

    @SerializedName("layoutName")
    private String layoutName;

    @SerializedName("layoutId")
    private int layoutId;

    @SerializedName("dimension")
    private String dimension;

    @SerializedName("imagesUrl")
    private String imagesUrl;

    /**
     * The limit arrives as text rather than a number, so callers must parse it before comparing
     * lengths.
     */
    @SerializedName("character_limit_back")
    private String characterLimitBack;

    public int getSerialNo() {
        return serialNo;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getDimension() {
        return dimension;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getCharacterLimitBack() {
        return characterLimitBack;
    }
}
