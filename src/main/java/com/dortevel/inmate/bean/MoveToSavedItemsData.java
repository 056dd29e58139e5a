/*
 * MoveToSavedItemsData holds the "data" part of a move-to-saved-items reply: a message and a
 * product id.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * MoveToSavedItemsData
 */
public class MoveToSavedItemsData {
    /**
     * Only "message" fills this field; unlike MoveToCartData, there is no "result" alternative.
     */
    @SerializedName("message")
    private String message;
    @SerializedName("product_id")
    private String productId;

    public String getMessage() {
        return message;
    }

    public String getProductId() {
        return productId;
    }
}
