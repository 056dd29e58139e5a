/*
 * Gives the message from the data part of a product-delete reply.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class DeleteProductData {

  @SerializedName("message")
  private String message;

  public String getMessage() {
    return message;
  }
}
