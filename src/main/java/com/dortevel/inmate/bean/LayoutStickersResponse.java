/*
 * Holds a layout's sticker count and sticker list as the strings from JSON, plus a StickerItem
 * list that is filled through its setter, not by Gson. All three values are carried when the
 * object is parcelled.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LayoutStickersResponse implements Parcelable {

  @SerializedName("no_of_stickers")
  private String noOfStickers;

  /**
   * sticker_list is stored as a raw string, and nothing in this class parses it into the typed
   * list.
   */
  @SerializedName("sticker_list")
  private String stickerDataString;

  /**
   * Gson ignores transient fields, so this list is null after JSON parsing until it is set.
   */
  private transient ArrayList<StickerItem> stickerDataArrayList;

  public LayoutStickersResponse() {

  }

  protected LayoutStickersResponse(Parcel in) {
    noOfStickers = in.readString();
    stickerDataString = in.readString();
    // Reads in write order. A null list that was written comes back as null.
    stickerDataArrayList = in.createTypedArrayList(StickerItem.CREATOR);
  }

  public static final Creator<LayoutStickersResponse> CREATOR = new Creator<LayoutStickersResponse>() {
    @Override
    public LayoutStickersResponse createFromParcel(Parcel in) {
      return new LayoutStickersResponse(in);
    }

    @Override
    public LayoutStickersResponse[] newArray(int size) {
      return new LayoutStickersResponse[size];
    }
  };

  public String getNoOfStickers() {
    return noOfStickers;
  }

  public void setNoOfStickers(String noOfStickers) {
    this.noOfStickers = noOfStickers;
  }

  public ArrayList<StickerItem> getStickerDataArrayList() {
    return stickerDataArrayList;
  }

  public void setStickerDataArrayList(ArrayList<StickerItem> stickerDataArrayList) {
    this.stickerDataArrayList = stickerDataArrayList;
  }

  public String getStickerDataString() {
    // Returned without a null check, so a missing sticker_list key reaches callers as null.
    return stickerDataString;
  }

  public void setStickerDataString(String stickerDataString) {
    this.stickerDataString = stickerDataString;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(noOfStickers);
    dest.writeString(stickerDataString);
    // Must stay the third write to match the Parcel constructor.
    dest.writeTypedList(stickerDataArrayList);
  }
}
