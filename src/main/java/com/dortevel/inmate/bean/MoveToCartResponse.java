/*
 * MoveToCartResponse wraps a move-to-cart reply, keeping "data" as a raw JsonElement until
 * getMoveToCartData parses it.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * MoveToCartResponse
 */
public class MoveToCartResponse {
  @SerializedName("response")
  private Response response;
  @SerializedName("data")
  private JsonElement moveToCartDataJson;
  private MoveToCartData moveToCartData;

  public Response getResponse() {
    return response;
  }

  public JsonElement getMoveToCartDataJson() {
    return moveToCartDataJson;
  }

  public MoveToCartData getMoveToCartData() {
    // Each call parses again with a new Gson and overwrites the field; null when "data" was
    // absent.
    moveToCartData = new Gson().fromJson(moveToCartDataJson, MoveToCartData.class);
    return moveToCartData;
  }
}
