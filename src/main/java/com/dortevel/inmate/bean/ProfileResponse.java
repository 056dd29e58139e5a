/*
 * Wraps a profile reply. The status block goes into Response, while "data" is kept as a raw
 * JsonElement and turned into ProfileData only when getProfileData is called.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse {

    public Response getResponse() {
        return response;
    }

    public JsonElement getProfileDataJson() {
        return profileDataJson;
    }

    public ProfileData getProfileData() {
        // Parses again on every call and returns a new ProfileData each time; a missing or null
        // data element gives null.
        Gson gson = new Gson();
        profileData = gson.fromJson(profileDataJson, ProfileData.class);
        return profileData;
    }

    @SerializedName("response")
    private Response response;
    @SerializedName("data")
    private JsonElement profileDataJson;
    private ProfileData profileData;
}
