/*
 * The data part of the home reply, with a message, three lists of banners and books, and the
 * nested default settings. Gson parses it all in one pass from the typed fields.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeData {

  @SerializedName("message")
  private String message;

  /**
   * Each list stays null, not empty, when its key is missing, and the getters return the stored
   * list itself.
   */
  @SerializedName("banner")
  private ArrayList<Banner> bannerArrayList;

  @SerializedName("promotional_banner")
  private ArrayList<PromotionalBanner> promotionalBannerArrayList;

  @SerializedName("recommended_books")
  private ArrayList<RecommendedBookList> recommendedBookListArrayList;

  /**
   * Typed directly, so Gson parses this nested object along with the rest, unlike the wrapper
   * classes that delay parsing.
   */
  @SerializedName("default_settings")
  private DefaultSettingsData defaultSettingsData;

  public String getMessage() {
    return message;
  }

  public ArrayList<Banner> getBannerArrayList() {
    return bannerArrayList;
  }

  public ArrayList<PromotionalBanner> getPromotionalBannerArrayList() {
    return promotionalBannerArrayList;
  }

  public ArrayList<RecommendedBookList> getRecommendedBookListArrayList() {
    return recommendedBookListArrayList;
  }

  public DefaultSettingsData getDefaultSettingsData() {
    return defaultSettingsData;
  }
}
