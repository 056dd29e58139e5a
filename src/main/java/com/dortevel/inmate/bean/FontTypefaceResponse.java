/*
 * Wraps a typeface-list reply: the status is parsed at once, and data stays as JSON until
 * getFontTypefaceData turns it into FontTypefaceData.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class FontTypefaceResponse {

  @SerializedName("response")
  private Response response;

  @SerializedName("data")
  private JsonElement fontTypefaceDataJson;
  private FontTypefaceData fontTypefaceData;

  public Response getResponse() {
    return response;
  }

  public JsonElement getFontTypefaceDataJson() {
    return fontTypefaceDataJson;
  }

  public FontTypefaceData getFontTypefaceData() {
    // Builds a new FontTypefaceData from the stored JSON on every call and overwrites the field.
    // It returns null if data was missing.
    return fontTypefaceData = new Gson().fromJson(fontTypefaceDataJson, FontTypefaceData.class);
  }
}
