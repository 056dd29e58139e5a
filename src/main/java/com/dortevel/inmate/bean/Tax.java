/*
 * Carries one tax entry, an amount and a title, read from JSON under "tax" and "tax_title", and it
 * can pass between Android components as a Parcel. There are no setters. writeToParcel writes the
 * tax first and then the title, the same order in which the Parcel constructor reads them.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tax implements Parcelable {

    @SerializedName("tax")
    private String tax;

    @SerializedName("tax_title")
    private String taxTitle;

    protected Tax(Parcel in) {
        tax = in.readString();
        taxTitle = in.readString();
    }

    public String getTax() {
        return tax;
    }

    public String getTaxTitle() {
        return taxTitle;
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tax);
        dest.writeString(taxTitle);
    }
}
