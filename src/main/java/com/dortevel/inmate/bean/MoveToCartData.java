/*
 * MoveToCartData holds the "data" part of a move-to-cart reply: a message and a product id.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * MoveToCartData
 */
public class MoveToCartData {
    /**
     * Filled from "message" or, if that is absent, from "result".
     */
    @SerializedName(value = "message", alternate = "result")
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
