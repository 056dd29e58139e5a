/*
 * Wraps the reply to a product delete: the status goes into Response, and the raw data element is
 * turned into DeleteProductData when requested.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class DeleteProductResponse {

  @SerializedName("response")
  private Response response;

  @SerializedName("data")
  private JsonElement deleteProductDataJson;
  private DeleteProductData deleteProductData;

  public Response getResponse() {
    return response;
  }

  public JsonElement getDeleteProductDataJson() {
    return deleteProductDataJson;
  }

  public DeleteProductData getDeleteProductData() {
    // Each call runs a new Gson parse, overwrites the field and returns the result. It returns
    // null when data was absent.
    return deleteProductData = new Gson().fromJson(deleteProductDataJson, DeleteProductData.class);
  }
}
