/*
 * Wraps the reply to an address delete: a response status plus a data element kept as raw JSON and
 * parsed into AddressResponse only when asked for.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class DeleteAddressResponse {

  @SerializedName("response")
  private Response response;

  /**
   * The data is kept as a JsonElement so its shape is read only when the getter below runs.
   */
  @SerializedName("data")
  private JsonElement addressResponseJson;
  private AddressResponse addressResponse;

  public Response getResponse() {
    return response;
  }

  public JsonElement getAddressResponseJson() {
    return addressResponseJson;
  }

  public AddressResponse getAddressResponse() {
    // Parses again on every call and overwrites the cached field. A null element makes Gson return
    // null.
    return addressResponse = new Gson().fromJson(addressResponseJson, AddressResponse.class);
  }
}
