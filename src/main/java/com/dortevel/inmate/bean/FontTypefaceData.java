/*
 * The data part of a typeface reply: a message and the list of FontTypeface entries.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FontTypefaceData {

  @SerializedName("message")
  private String message;

  /**
   * Stays null when the typeface key is absent, and the getter hands back this same list.
   */
  @SerializedName("typeface")
  private ArrayList<FontTypeface> fontTypefaceArrayList;

  public String getMessage() {
    return message;
  }

  public ArrayList<FontTypeface> getFontTypefaceArrayList() {
    return fontTypefaceArrayList;
  }
}
