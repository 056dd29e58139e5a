/*
 * User profile model that Gson fills from the server's snake_case keys, that setters can edit, and
 * that passes between Android components as a Parcelable. Every getter except getFullName turns a
 * null field into an empty string, so profile values can be read without null checks even when a
 * key was missing from the JSON. The Parcel constructor and writeToParcel move all sixteen strings
 * in one fixed order that both sides must share.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Profile implements Parcelable {

    @SerializedName("id")
    private String profileId;
    @SerializedName("email_id")
    private String emailID;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("f_name")
    private String firstName;
    @SerializedName("l_name")
    private String lastName;
    @SerializedName("country_id")
    private String countryId;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("state_id")
    private String stateId;
    @SerializedName("state_name")
    private String stateName;
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("contact")
    private String contact;
    @SerializedName("street_address_line1")
    private String streetAddressLineOne;
    @SerializedName("street_address_line2")
    private String streetAddressLineTwo;
    /**
     * This key is camelCase "zipCode" while the others are snake_case; Gson matches the exact
     * string, so a "zip_code" key would leave this null.
     */
    @SerializedName("zipCode")
    private String zipCode;
    @SerializedName("image_url")
    private String profileImage;

    /**
     * Reads the sixteen strings in the order writeToParcel writes them; a field added to one
     * method must be added at the same position in the other.
     */
    protected Profile(Parcel in) {
        profileId = in.readString();
        emailID = in.readString();
        uuid = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        countryId = in.readString();
        countryName = in.readString();
        stateId = in.readString();
        stateName = in.readString();
        cityId = in.readString();
        cityName = in.readString();
        contact = in.readString();
        streetAddressLineOne = in.readString();
        streetAddressLineTwo = in.readString();
        zipCode = in.readString();
        profileImage = in.readString();
    }

    /**
     * Leaves every field null; the getters still return empty strings until setters fill them.
     */
    public Profile() {
    }

    /**
     * Android finds this through the public static field name CREATOR when unparceling; renaming
     * it breaks reading a Profile back from a Parcel.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * There are setters for the ids and editable fields but none for countryName, stateName or
     * cityName, which are filled only by JSON or a Parcel.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setStreetAddressLineOne(String streetAddressLineOne) {
        this.streetAddressLineOne = streetAddressLineOne;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setStreetAddressLineTwo(String streetAddressLineTwo) {
        this.streetAddressLineTwo = streetAddressLineTwo;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileId() {
        // Null-safe: an absent "id" key yields an empty string here.
        return profileId == null ? "" : profileId;
    }

    public String getUuid() {
        return uuid == null ? "" : uuid;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public String getCountryId() {
        return countryId == null ? "" : countryId;
    }

    public String getStateId() {
        return stateId == null ? "" : stateId;
    }

    public String getZipCode() {
        return zipCode == null ? "" : zipCode;
    }

    public String getCityId() {
        return cityId == null ? "" : cityId;
    }

    public String getCountryName() {
        return countryName == null ? "" : countryName;
    }

    public String getStateName() {
        return stateName == null ? "" : stateName;
    }

    public String getCityName() {
        return cityName == null ? "" : cityName;
    }

    public String getContact() {
        return contact == null ? "" : contact;
    }

    public String getProfileImage() {
        return profileImage == null ? "" : profileImage;
    }

    public String getEmailID() {
        return emailID == null ? "" : emailID;
    }

    public String getStreetAddressLineOne() {
        return streetAddressLineOne == null ? "" : streetAddressLineOne;
    }

    public String getStreetAddressLineTwo() {
        return streetAddressLineTwo == null ? "" : streetAddressLineTwo;
    }

    /**
     * Joins the two fields with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz". It reads the
     * fields directly, so it does not get the empty-string substitution the getters apply.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor exactly, because Parcel strings carry no field
        // names, only position.
        dest.writeString(profileId);
        dest.writeString(emailID);
        dest.writeString(uuid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(countryId);
        dest.writeString(countryName);
        dest.writeString(stateId);
        dest.writeString(stateName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(contact);
        dest.writeString(streetAddressLineOne);
        dest.writeString(streetAddressLineTwo);
        dest.writeString(zipCode);
        dest.writeString(profileImage);
    }
}
