/*
 * Holds one mailing address record: names, country, state and city ids and names, street lines,
 * zip, inmate number, facility and military fields. Gson fills it from the JSON keys in the
 * annotations, and Android passes it between components as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair that must move the 21 strings in the same order. The getters for
 * the first eighteen fields turn null into an empty string. getMilitaryId, getbaseName and
 * getSendType return the stored value as is.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {
    @SerializedName("id")
    private String addressId;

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

    /**
     * The JSON key "initials" lands here, so the state abbreviation and the state name come from
     * separate keys.
     */
    @SerializedName("initials")
    private String stateInitial;

    /**
     * Filled from either "name" or "state_name". A plain "name" key therefore sets the state name,
     * not the person's name, which comes only from f_name and l_name.
     */
    @SerializedName(value = "name", alternate = {"state_name"})
    private String stateName;

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("city_name")
    private String cityName;

    /**
     * This key is camel case, unlike the snake_case keys around it, and must match the server's
     * spelling exactly or the field stays null.
     */
    @SerializedName("zipCode")
    private String zipCode;

    @SerializedName("street_address_line1")
    private String streetAddressLineOne;

    @SerializedName("street_address_line2")
    private String streetAddressLineTwo;

    /**
     * The server's "inmate_number" key is stored under the inmateId name, and getInmateId and
     * setInmateId use that name too.
     */
    @SerializedName("inmate_number")
    private String inmateId;

    @SerializedName("facility_name")
    private String facilityName;

    @SerializedName("address_book_id")
    private String addressBookId;

    @SerializedName("address_type")
    private String addressType;

    @SerializedName("military_id")
    private String militaryId;

    @SerializedName("base_name")
    private String baseName;

    @SerializedName("send_type")
    private String sendType;


    /**
     * Starts with every field null, so an address built this way and filled with setters reports
     * "" from the fallback getters for anything left unset.
     */
    public Address() {

    }

    /**
     * Reads the 21 strings in exactly the order writeToParcel writes them. If a field is added,
     * dropped or moved in one method but not the other, every later value shifts into the wrong
     * field.
     */
    protected Address(Parcel in) {
        addressId = in.readString();
        uuid = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        countryId = in.readString();
        countryName = in.readString();
        stateId = in.readString();
        stateInitial = in.readString();
        stateName = in.readString();
        cityId = in.readString();
        cityName = in.readString();
        zipCode = in.readString();
        streetAddressLineOne = in.readString();
        streetAddressLineTwo = in.readString();
        inmateId = in.readString();
        facilityName = in.readString();
        addressBookId = in.readString();
        addressType = in.readString();
        militaryId = in.readString();
        baseName = in.readString();
        sendType = in.readString();
    }

    /**
     * Android calls this to rebuild an Address from a Parcel, for example one carried in an Intent
     * or Bundle. newArray supplies typed arrays of the requested size.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Returns "" instead of null so callers can display or compare the value without a null check.
     * Each getter down to getAddressType follows the same rule.
     */
    public String getAddressId() {
        if (addressId == null) return "";

        return addressId;
    }

    public String getUuid() {
        if (uuid == null) return "";

        return uuid;
    }

    public String getFirstName() {
        if (firstName == null) return "";

        return firstName;
    }

    public String getLastName() {
        if (lastName == null) return "";

        return lastName;
    }

    public String getCountryId() {
        if (countryId == null) return "";

        return countryId;
    }

    public String getCountryName() {
        if (countryName == null) return "";

        return countryName;
    }

    public String getStateId() {
        if (stateId == null) return "";

        return stateId;
    }

    public String getStateInitial() {
        if (stateInitial == null) return "";

        return stateInitial;
    }

    public String getStateName() {
        if (stateName == null) return "";

        return stateName;
    }

    public String getCityId() {
        if (cityId == null) return "";

        return cityId;
    }

    public String getCityName() {
        if (cityName == null) return "";

        return cityName;
    }

    public String getZipCode() {
        if (zipCode == null) return "";

        return zipCode;
    }

    public String getStreetAddressLineOne() {
        if (streetAddressLineOne == null) return "";

        return streetAddressLineOne;
    }

    public String getStreetAddressLineTwo() {
        if (streetAddressLineTwo == null) return "";

        return streetAddressLineTwo;
    }

    public String getInmateId() {
        if (inmateId == null) return "";

        return inmateId;
    }

    public String getFacilityName() {
        if (facilityName == null) return "";

        return facilityName;
    }

    public String getAddressBookId() {
        if (addressBookId == null) return "";

        return addressBookId;
    }

    public String getAddressType() {
        if (addressType == null) return "";

        return addressType;
    }

    /**
     * Joins the two fallback getters with one space, so a missing part leaves a stray space. First
     * "Ann" with a null last name gives "Ann ", and both null give " ".
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    /**
     * Stores the value as given, null included. A null set here reads back as "" through the
     * matching getter.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStateInitial(String stateInitial) {
        this.stateInitial = stateInitial;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setStreetAddressLineOne(String streetAddressLineOne) {
        this.streetAddressLineOne = streetAddressLineOne;
    }

    public void setStreetAddressLineTwo(String streetAddressLineTwo) {
        this.streetAddressLineTwo = streetAddressLineTwo;
    }

    public void setInmateId(String inmateId) {
        this.inmateId = inmateId;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public void setAddressBookId(String addressBookId) {
        this.addressBookId = addressBookId;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    /**
     * Has no empty-string fallback, unlike the getters above, so this one, getbaseName and
     * getSendType return null when the key was absent from the JSON.
     */
    public String getMilitaryId() {
        return militaryId;
    }

    public void setMilitaryId(String militaryId) {
        this.militaryId = militaryId;
    }

    public String getbaseName() {
        return baseName;
    }

    public void setbaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    /**
     * 0 means the Parcel carries no file descriptors, since only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them. writeString keeps
     * null as null, so an absent field is still absent after the round trip. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(uuid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(countryId);
        dest.writeString(countryName);
        dest.writeString(stateId);
        dest.writeString(stateInitial);
        dest.writeString(stateName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(zipCode);
        dest.writeString(streetAddressLineOne);
        dest.writeString(streetAddressLineTwo);
        dest.writeString(inmateId);
        dest.writeString(facilityName);
        dest.writeString(addressBookId);
        dest.writeString(addressType);
        dest.writeString(militaryId);
        dest.writeString(baseName);
        dest.writeString(sendType);
    }

}
