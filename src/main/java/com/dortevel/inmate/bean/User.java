/*
 * Holds the user reply from JSON: result, message and code, along with the profile fields id,
 * image URL, names, email, country code, phone number and uuid. Only the profile image has a
 * setter, so the other fields keep what Gson parsed.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Bean object to pass user response
 */

public class User {

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    /**
     * Because this is an int, a missing or null "id" key leaves 0 rather than null, unlike the
     * string fields.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("image_url")
    private String profileImage;

    @SerializedName("f_name")
    private String firstName;

    @SerializedName("l_name")
    private String lastName;

    @SerializedName("email")
    private String emailId;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("phone_no")
    private String phoneNumber;

    @SerializedName("uuid")
    private String userUUid;

    public String getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserUUid() {
        return userUUid;
    }

    public String getMessage() {
        return message;
    }

    /**
     * As the only mutator here, it lets an updated image URL be stored without parsing the reply
     * again.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
