/*
 * Holds an FAQ reply. The status is parsed at once, while the data element waits as JSON until
 * getFAQData parses it into FAQData.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class FAQResponse {

  @SerializedName("response")
  private Response response;

  @SerializedName("data")
  private JsonElement faqDataJson;
  private FAQData faqData;

  public Response getResponse() {
    return response;
  }

  public JsonElement getFaqDataJson() {
    return faqDataJson;
  }

  public FAQData getFAQData() {
    // Parses again on every call and overwrites the cached field, so changes made to an earlier
    // returned object are not kept.
    return faqData = new Gson().fromJson(faqDataJson, FAQData.class);
  }
}
