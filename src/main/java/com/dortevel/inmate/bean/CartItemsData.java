/*
 * Gson target for cart contents: a message, the CartItem list under "cart_data" and a Tax object
 * under "tax", each returned without defaults.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartItemsData {
    @SerializedName("message")
    private String message;

    @SerializedName("cart_data")
    private ArrayList<CartItem> cartItemArrayList;

    @SerializedName("tax")
    private Tax tax;

    public String getMessage() {
        return message;
    }

    public ArrayList<CartItem> getCartItemArrayList() {
        return cartItemArrayList;
    }

    public Tax getTax() {
        return tax;
    }
}
