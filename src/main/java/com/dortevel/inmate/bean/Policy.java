package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The privacy and cookie policies, each as HTML. Parcelable so the policy screen can keep it
 * across recreation.
 */
public class Policy implements Parcelable {

    @SerializedName("privacy_policy")
    private String privacyPolicy;

    @SerializedName("cookie_policy")
    private String cookiePolicy;

    /**
     * Must read in the same order writeToParcel writes: privacy, cookie.
     */
    protected Policy(Parcel in) {
        privacyPolicy = in.readString();
        cookiePolicy = in.readString();
    }

    public static final Creator<Policy> CREATOR = new Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel in) {
            return new Policy(in);
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getCookiePolicy() {
        return cookiePolicy;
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
        dest.writeString(privacyPolicy);
        dest.writeString(cookiePolicy);
    }
}
