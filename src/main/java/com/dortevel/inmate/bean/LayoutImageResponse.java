/*
 * Holds one layout image URL read from JSON and lets it pass between Android components as a
 * Parcelable.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LayoutImageResponse implements Parcelable {

  @SerializedName("url")
  private String imageUrl;

  public LayoutImageResponse() {

  }

  protected LayoutImageResponse(Parcel in) {
    // Reads back the one string that writeToParcel writes.
    imageUrl = in.readString();
  }

  public static final Creator<LayoutImageResponse> CREATOR = new Creator<LayoutImageResponse>() {
    @Override
    public LayoutImageResponse createFromParcel(Parcel in) {
      return new LayoutImageResponse(in);
    }

    @Override
    public LayoutImageResponse[] newArray(int size) {
      return new LayoutImageResponse[size];
    }
  };

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    // Returns an empty string for a missing URL, so callers never get null. The field itself can
    // still hold null, and the parcel writes it as null.
    return imageUrl == null ? "" : imageUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imageUrl);
  }
}
