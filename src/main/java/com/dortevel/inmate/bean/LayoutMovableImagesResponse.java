/*
 * Holds a layout's movable-image count and image list as the strings from JSON, plus a typed list
 * of StickerImageItem. Gson never fills that list. It is set through its setter and travels only
 * through the Parcel. The count is not checked against the list size.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LayoutMovableImagesResponse implements Parcelable {

  /**
   * The count arrives as text, so a caller must parse it before using it as a number.
   */
  @SerializedName("no_of_images")
  private String noOfMovableImages;

  /**
   * image_list is kept as a plain string, not as a JSON array. Any conversion to the typed list
   * happens outside this class.
   */
  @SerializedName("image_list")
  private String movableImageDataString;

  /**
   * Marked transient, so Gson skips it. After a JSON parse it is null until
   * setMovableImageDataArrayList is called.
   */
  private transient ArrayList<StickerImageItem> movableImageDataArrayList;

  public LayoutMovableImagesResponse() {

  }

  protected LayoutMovableImagesResponse(Parcel in) {
    noOfMovableImages = in.readString();
    movableImageDataString = in.readString();
    // Reads in write order. A null list written with writeTypedList comes back as null here, not
    // as an empty list.
    movableImageDataArrayList = in.createTypedArrayList(StickerImageItem.CREATOR);
  }

  public static final Creator<LayoutMovableImagesResponse> CREATOR = new Creator<LayoutMovableImagesResponse>() {
    @Override
    public LayoutMovableImagesResponse createFromParcel(Parcel in) {
      return new LayoutMovableImagesResponse(in);
    }

    @Override
    public LayoutMovableImagesResponse[] newArray(int size) {
      return new LayoutMovableImagesResponse[size];
    }
  };

  public String getNoOfMovableImages() {
    return noOfMovableImages;
  }

  public void setNoOfMovableImages(String noOfMovableImages) {
    this.noOfMovableImages = noOfMovableImages;
  }

  public String getMovableImageDataString() {
    // Null becomes an empty string. The field and the parcel still keep the null.
    return movableImageDataString == null ? "" : movableImageDataString;
  }

  public void setMovableImageDataString(String movableImageDataString) {
    this.movableImageDataString = movableImageDataString;
  }

  public ArrayList<StickerImageItem> getMovableImageDataArrayList() {
    return movableImageDataArrayList;
  }

  public void setMovableImageDataArrayList(ArrayList<StickerImageItem> movableImageDataArrayList) {
    this.movableImageDataArrayList = movableImageDataArrayList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(noOfMovableImages);
    dest.writeString(movableImageDataString);
    // Must stay the third write to match the constructor, and each StickerImageItem is written
    // with its own writeToParcel.
    dest.writeTypedList(movableImageDataArrayList);
  }
}
