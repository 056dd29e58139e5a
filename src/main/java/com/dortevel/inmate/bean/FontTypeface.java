/*
 * A font entry that Gson fills from JSON, Room stores in the font table, and Android passes
 * between components as a Parcelable. It also holds a fixed table of four font resources, which
 * getFont reads by index.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.dortevel.inmate.R;

@Entity(tableName = "font")
public class FontTypeface implements Parcelable {

  @SerializedName("typeface_id")
  @ColumnInfo(name = "id")
  @PrimaryKey
  @NonNull
  private String fontId;

  @SerializedName("typeface_name")
  @ColumnInfo(name = "name")
  private String fontName;

  @Ignore
  private int[] fontArray = { R.font.roboto_font, R.font.comic_sans_ms_font, R.font.raleway_font, R.font.snell_roundhand_font };

  public FontTypeface() {

  }

  /**
   * Reads in the same order writeToParcel writes: id, name, then the font array.
   */
  protected FontTypeface(Parcel in) {
    fontId = in.readString();
    fontName = in.readString();
    fontArray = in.createIntArray();
  }

  public static final Creator<FontTypeface> CREATOR = new Creator<FontTypeface>() {
    @Override
    public FontTypeface createFromParcel(Parcel in) {
      return new FontTypeface(in);
    }

    @Override
    public FontTypeface[] newArray(int size) {
      return new FontTypeface[size];
    }
  };

  public void setFontId(String fontId) {
    this.fontId = fontId;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public String getFontId() {
    // fontId must not be null, because isEmpty is called on it. An empty id is reported as "1",
    // while the field itself stays empty.
    return fontId.isEmpty() ? "1" : fontId;
  }

  public String getFontName() {
    return fontName;
  }

  /**
   * fontIndex must be 0 to 3 for the default array. For example, 1 returns
   * R.font.comic_sans_ms_font, and 4 throws ArrayIndexOutOfBoundsException.
   */
  public int getFont(int fontIndex) {

    return fontArray[fontIndex];
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these three writes must match the reads in the Parcel constructor.
    dest.writeString(fontId);
    dest.writeString(fontName);
    dest.writeIntArray(fontArray);
  }
}
