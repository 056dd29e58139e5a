/*
 * Holds the text content of a layout and its typeface id from JSON, and carries both across a
 * Parcel.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LayoutMessageResponse implements Parcelable {

  @SerializedName("content")
  private String content;

  /**
   * The JSON key typeface maps to an id string, which may be matched with FontTypeface ids.
   */
  @SerializedName("typeface")
  private String typefaceId;

  public LayoutMessageResponse() {

  }

  protected LayoutMessageResponse(Parcel in) {
    // Must read in the same order that writeToParcel writes: content, then typefaceId.
    content = in.readString();
    typefaceId = in.readString();
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setTypefaceId(String typefaceId) {
    this.typefaceId = typefaceId;
  }

  public String getContent() {
    // Null content becomes an empty string, so text views can use it directly.
    return content == null ? "" : content;
  }

  public String getTypefaceId() {
    // Returned unchanged, so it may be null when the JSON has no typeface key.
    return typefaceId;
  }

  public static final Creator<LayoutMessageResponse> CREATOR = new Creator<LayoutMessageResponse>() {
    @Override
    public LayoutMessageResponse createFromParcel(Parcel in) {
      return new LayoutMessageResponse(in);
    }

    @Override
    public LayoutMessageResponse[] newArray(int size) {
      return new LayoutMessageResponse[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(content);
    dest.writeString(typefaceId);
  }
}
