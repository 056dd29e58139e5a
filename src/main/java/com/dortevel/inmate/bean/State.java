/*
 * Model for one state or province row, deserialized by Gson and passed between components as a
 * Parcelable. The five strings travel through the Parcel in one fixed order. setStateId is the
 * only setter, so a State made with the public constructor can carry an id and nothing else.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class State implements Parcelable {

    @SerializedName("id")
    private String stateId;
    @SerializedName("name")
    private String name;
    @SerializedName("initials")
    private String initial;
    @SerializedName("country_id")
    private String countryId;
    /**
     * Kept as the raw string from JSON, not converted to a boolean.
     */
    @SerializedName("active")
    private String active;

    /**
     * Reads in the same order as writeToParcel; both must change together.
     */
    protected State(Parcel in) {
        stateId = in.readString();
        name = in.readString();
        initial = in.readString();
        countryId = in.readString();
        active = in.readString();
    }

    public State() {
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    public String getStateId() {
        return stateId;
    }

    public String getName() {
        return name;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getActive() {
        return active;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stateId);
        dest.writeString(name);
        dest.writeString(initial);
        dest.writeString(countryId);
        dest.writeString(active);
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
