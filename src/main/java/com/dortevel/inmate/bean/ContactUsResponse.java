/*
 * Contact reply: the "response" status plus the "data" element, which stays unparsed until
 * getContactUs turns it into ContactUs.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ContactUsResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement contactUsJson;

    private ContactUs contactUs;

    public Response getResponse() {
        return response;
    }

    public JsonElement getContactUsJson() {
        return contactUsJson;
    }

    /**
     * Builds a new ContactUs from the stored element on every call. A missing or JSON null "data"
     * gives null.
     */
    public ContactUs getContactUs() {
        return contactUs = new Gson().fromJson(contactUsJson, ContactUs.class);
    }
}
