/*
 * Holds a layout's movable-text count and text list as the strings from JSON, plus a
 * StickerTextItem list that Gson does not fill. That list comes from the setter and moves with the
 * object through the Parcel.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LayoutMovableTextsResponse implements Parcelable {

  /**
   * A string count that callers must parse. Nothing here checks it against the list size.
   */
  @SerializedName("no_of_texts")
  private String noOfMovableTexts;

  @SerializedName("text_list")
  private String movableTextDataString;

  /**
   * transient keeps it out of Gson, so right after a JSON parse it is null.
   */
  private transient ArrayList<StickerTextItem> movableTextDataArrayList;

  public LayoutMovableTextsResponse() {

  }

  protected LayoutMovableTextsResponse(Parcel in) {
    noOfMovableTexts = in.readString();
    movableTextDataString = in.readString();
    // Reads in the same order as writeToParcel: count, text string, then the typed list, which
    // stays null if a null list was written.
    movableTextDataArrayList = in.createTypedArrayList(StickerTextItem.CREATOR);
  }

  public static final Creator<LayoutMovableTextsResponse> CREATOR = new Creator<LayoutMovableTextsResponse>() {
    @Override
    public LayoutMovableTextsResponse createFromParcel(Parcel in) {
      return new LayoutMovableTextsResponse(in);
    }

    @Override
    public LayoutMovableTextsResponse[] newArray(int size) {
      return new LayoutMovableTextsResponse[size];
    }
  };

  public String getNoOfMovableTexts() {
    return noOfMovableTexts;
  }

  public void setNoOfMovableTexts(String noOfMovableTexts) {
    this.noOfMovableTexts = noOfMovableTexts;
  }

  public String getMovableTextDataString() {
    // Unlike the image and message getters, this one returns null as is, so callers must check it.
    return movableTextDataString;
  }

  public void setMovableTextDataString(String movableTextDataString) {
    this.movableTextDataString = movableTextDataString;
  }

  public ArrayList<StickerTextItem> getMovableTextDataArrayList() {
    return movableTextDataArrayList;
  }

  public void setMovableTextDataArrayList(ArrayList<StickerTextItem> movableTextDataArrayList) {
    this.movableTextDataArrayList = movableTextDataArrayList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(noOfMovableTexts);
    dest.writeString(movableTextDataString);
    // Writes each StickerTextItem through its own Parcelable code and must stay last to match the
    // reads.
    dest.writeTypedList(movableTextDataArrayList);
  }
}
