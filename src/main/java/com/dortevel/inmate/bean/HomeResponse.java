/*
 * Wraps the home reply and turns its raw data element into HomeData when getHomeData is called.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class HomeResponse {

  @SerializedName("response")
  private Response response;

  @SerializedName("data")
  private JsonElement homeDataJson;
  private HomeData homeData;

  public Response getResponse() {
    return response;
  }

  public JsonElement getHomeDataJson() {
    return homeDataJson;
  }

  public HomeData getHomeData() {
    // Parses again on each call, so a caller that needs the data more than once should keep the
    // result.
    return homeData = new Gson().fromJson(homeDataJson, HomeData.class);
  }
}
