/*
 * An image reply whose data Gson parses straight into ImageUrl, with no delayed parsing step.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class ImageResponse {

  @SerializedName("response")
  private Response response;

  @SerializedName("data")
  private ImageUrl imageUrl;

  public Response getResponse() {
    return response;
  }

  public ImageUrl getImageUrl() {
    return imageUrl;
  }
}
