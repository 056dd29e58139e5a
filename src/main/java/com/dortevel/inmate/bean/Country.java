package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Country record from the country list. All fields are Strings; "active" is "1" for a country the
 * user may pick.
 */
public class Country implements Parcelable {

    @SerializedName("id")
    private String countryId;
    @SerializedName("name")
    private String countryName;
    @SerializedName("active")
    private String active;

    /**
     * Must read in the same order writeToParcel writes: id, name, active.
     */
    protected Country(Parcel in) {
        countryId = in.readString();
        countryName = in.readString();
        active = in.readString();
    }

    /**
     * Allows building a Country by hand, for example with only setCountryId.
     */
    public Country() {
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryId);
        dest.writeString(countryName);
        dest.writeString(active);
    }
}
