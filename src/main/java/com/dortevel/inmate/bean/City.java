package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * City record from the city list of a state.
 */
public class City implements Parcelable {

    @SerializedName("id")
    private String cityId;
    @SerializedName("name")
    private String cityName;

    /**
     * Must read in the same order writeToParcel writes: id, name.
     */
    protected City(Parcel in) {
        cityId = in.readString();
        cityName = in.readString();
    }

    /**
     * Allows building a City by hand, for example with only setCityId.
     */
    public City() {
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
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
        dest.writeString(cityId);
        dest.writeString(cityName);
    }
}
