/*
 * Holds the default prices and character limits that arrive under default_settings in the home
 * payload, as Gson fills the private fields from the JSON keys named in the annotations. Each
 * value is kept as the raw string from the JSON, so callers parse any number themselves. A key
 * missing from the JSON leaves its field null, and the getters return it unchanged. The class only
 * reads values: it has no setters and no logic beyond returning fields.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;
import com.dortevel.inmate.util.Constant;

public class DefaultSettingsData implements Constant {

  /**
   * Gson matches fields by the annotated key, not the Java name, so renaming a field is harmless
   * but changing a key string breaks the mapping.
   */
  @SerializedName("photo_print_per_page_price")
  private String photoPrintPerPagePrice;

  @SerializedName("photo_print_price")
  private String photoPrintPrice;

  @SerializedName("postcard_price")
  private String postcardPrice;

  /**
   * The suffixes _1 to _4 copy the layout numbers in the JSON keys; one front limit and three back
   * limits are stored separately.
   */
  @SerializedName("postcard_character_limit_layout_front_1")
  private String postcardCharacterLimitLayoutFront_1;

  @SerializedName("postcard_character_limit_layout_back_2")
  private String postcardCharacterLimitLayoutBack_2;

  @SerializedName("postcard_character_limit_layout_back_3")
  private String postcardCharacterLimitLayoutBack_3;

  @SerializedName("postcard_character_limit_layout_back_4")
  private String postcardCharacterLimitLayoutBack_4;

  @SerializedName("picture_card_price")
  private String pictureCardPrice;

  @SerializedName("picture_card_character_limit_layout_1")
  private String pictureCardCharacterLimitLayout_1;

  @SerializedName("picture_letter_color_base_price")
  private String pictureLetterColorBasePrice;

  @SerializedName("picture_letter_color_page_price")
  private String pictureLetterColorPagePrice;

  @SerializedName("picture_letter_black_base_price")
  private String pictureLetterBlackBasePrice;

  @SerializedName("picture_letter_black_page_price")
  private String pictureLetterBlackPagePrice;

  /**
   * The Java names of these five fields drop the picture_ prefix that their JSON keys carry, so
   * search by the annotated key.
   */
  @SerializedName("picture_letter_character_limit_layout_primary_2")
  private String letterCharacterLimitLayoutPrimary_2;

  @SerializedName("picture_letter_character_limit_layout_primary_3")
  private String letterCharacterLimitLayoutPrimary_3;

  @SerializedName("picture_letter_character_limit_layout_secondary_1")
  private String letterCharacterLimitLayoutSecondary_1;

  @SerializedName("picture_letter_character_limit_layout_secondary_2")
  private String letterCharacterLimitLayoutSecondary_2;

  @SerializedName("picture_letter_character_limit_layout_secondary_3")
  private String letterCharacterLimitLayoutSecondary_3;

  public String getPhotoPrintPerPagePrice() {
    return photoPrintPerPagePrice;
  }

  public String getPhotoPrintPrice() {
    return photoPrintPrice;
  }

  public String getPostcardPrice() {
    return postcardPrice;
  }

  public String getPostcardCharacterLimitLayoutFront_1() {
    return postcardCharacterLimitLayoutFront_1;
  }

  public String getPostcardCharacterLimitLayoutBack_2() {
    return postcardCharacterLimitLayoutBack_2;
  }

  public String getPostcardCharacterLimitLayoutBack_3() {
    return postcardCharacterLimitLayoutBack_3;
  }

  public String getPostcardCharacterLimitLayoutBack_4() {
    return postcardCharacterLimitLayoutBack_4;
  }

  /**
   * Reads picture_card_price. getDoubleSidedPictureCardPrice reads the same field, so the two
   * getters always return one value.
   */
  public String getSingleSidePictureCardPrice() {
    return pictureCardPrice;
  }

  /**
   * Shares its field with getSingleSidePictureCardPrice, because the JSON has no separate
   * double-sided key.
   */
  public String getDoubleSidedPictureCardPrice() {
    return pictureCardPrice;
  }

  public String getPictureCardCharacterLimitLayout_1() {
    return pictureCardCharacterLimitLayout_1;
  }

  public String getPictureLetterColorBasePrice() {
    return pictureLetterColorBasePrice;
  }

  public String getPictureLetterColorPagePrice() {
    return pictureLetterColorPagePrice;
  }

  public String getPictureLetterBlackBasePrice() {
    return pictureLetterBlackBasePrice;
  }

  public String getPictureLetterBlackPagePrice() {
    return pictureLetterBlackPagePrice;
  }

  public String getLetterCharacterLimitLayoutPrimary_2() {
    return letterCharacterLimitLayoutPrimary_2;
  }

  public String getLetterCharacterLimitLayoutPrimary_3() {
    return letterCharacterLimitLayoutPrimary_3;
  }

  public String getLetterCharacterLimitLayoutSecondary_1() {
    return letterCharacterLimitLayoutSecondary_1;
  }

  public String getLetterCharacterLimitLayoutSecondary_2() {
    return letterCharacterLimitLayoutSecondary_2;
  }

  public String getLetterCharacterLimitLayoutSecondary_3() {
    return letterCharacterLimitLayoutSecondary_3;
  }
}
