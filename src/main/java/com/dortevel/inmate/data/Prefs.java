/*
 * Keeps one app-private SharedPreferences file behind a lazily created singleton and offers typed
 * save and get pairs for the signed-in user's profile, the registration and push tokens, prices
 * and character limits from DefaultSettingsData, movable-text and image editor state, two saved
 * addresses and per-screen tutorial flags. Every getter falls back to a fixed default when its key
 * is absent, mostly the empty string or false, so callers see those values until the matching save
 * has run. Most writes use commit and a few use apply. logoutUser drops only the profile keys,
 * while clearPref wipes the whole file. getInstance needs InmateApplication to already have an
 * instance, because the constructor opens the file through it.
 */
package com.dortevel.inmate.data;

import android.content.SharedPreferences;
import android.net.Uri;

import com.dortevel.inmate.bean.DefaultSettingsData;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;

public class Prefs implements Constant {
    private final String TAG = Prefs.class.getSimpleName();
    /**
     * Set by the first getInstance call and then shared by every caller, since the field is
     * static.
     */
    private static Prefs prefs;

    /**
     * Bound once in the constructor; every accessor in the class reads and writes through this one
     * object.
     */
    private SharedPreferences sharedPreferences;

    private final String SHARED_PREFERENCES_NAME = "inmate_preferences";


    /**
     * Keys are short numeric strings, and the string value rather than the field name is what is
     * stored in the file, so changing a value orphans data already saved under it and no two
     * fields may share a value; SAVED_STICKER_URL holds "14" although it is declared after "15" to
     * "17".
     */
    private final String REGISTRATION_TOKEN = "1";
    private final String UUID = "2";
    private final String USER_FIRST_NAME = "3";
    private final String USER_LAST_NAME = "4";
    private final String USER_EMAIL_ID = "5";
    private final String USER_COUNTRY_CODE = "6";
    private final String USER_PHONE_NUMBER = "7";
    private final String USER_PROFILE_IMAGE = "8";
    private final String STICKER_LIST = "9";
    private final String PUSH_TOKEN = "10";
    private final String NOTIFICATION_NUMBER = "11";
    private final String POSTCARD_TUTORIAL_SHOWN = "12";
    private final String CROPPED_IMAGE_URL = "13";
    private final String SAVED_MOVABLE_TEXT_MODE = "15";
    private final String SAVED_MOVABLE_TEXT_STRING = "16";
    private final String SAVED_MOVABLE_TEXT_FONT_ID = "17";
    private final String SAVED_STICKER_URL = "14";
    private final String SAVED_ADDRESS = "18";

    private final String SINGLE_SIDE_NOTECARD_TUTORIAL_SHOWN = "19";
    private final String DOUBLE_SIDE_NOTECARD_TUTORIAL_SHOWN = "20";

    private final String LETTER_PRIMARY_TEMPLATE_1_TUTORIAL_SHOWN = "21";
    private final String LETTER_PRIMARY_TEMPLATE_2_TUTORIAL_SHOWN = "22";
    private final String LETTER_PRIMARY_TEMPLATE_3_TUTORIAL_SHOWN = "23";

    private final String LETTER_SECONDARY_TEMPLATE_1_TUTORIAL_SHOWN = "24";
    private final String LETTER_SECONDARY_TEMPLATE_2_TUTORIAL_SHOWN = "25";
    private final String LETTER_SECONDARY_TEMPLATE_3_TUTORIAL_SHOWN = "26";

    private final String TEXT_EDITOR_TUTORIAL_SHOWN = "27";
    private final String IMAGE_URI_SAVE = "28";
    private final String DIALOG_VISIBILITY = "29";
    private final String SAVED_PHOTO_PRINT_ADDRESS = "30";
    private final String ROTATION = "31";
    private final String PHOTO_PRINT_TUTORIAL_SHOWN = "32";

    /**
     * Mode 0 is the value of Context.MODE_PRIVATE, so the file belongs to this app only; if
     * InmateApplication.getInstance() returned null here, the call would throw
     * NullPointerException.
     */
    private Prefs() {
        sharedPreferences = InmateApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static Prefs getInstance() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    /**
     * Stores the token with a "jwt " prefix, so saving "abc" makes getRegistrationToken return
     * "jwt abc"; a null argument is concatenated into the literal "jwt null".
     */
    public void saveRegistrationToken(String registrationToken) {
        sharedPreferences.edit().putString(REGISTRATION_TOKEN, "jwt " + registrationToken).commit();
    }

    /**
     * Returns "" before the first save and after clearPref; logoutUser does not remove this key.
     */
    public String getRegistrationToken() {
        return sharedPreferences.getString(REGISTRATION_TOKEN, "");
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, unlike the
     * synchronous commit used by the name setters; the boolean commit returns is ignored
     * everywhere in this class.
     */
    public void saveUserUUID(String uuid) {
        sharedPreferences.edit().putString(UUID, uuid).apply();
    }

    public String getUUID() {
        return sharedPreferences.getString(UUID, "");
    }

    public void saveUserFirstName(String firstname) {
        sharedPreferences.edit().putString(USER_FIRST_NAME, firstname).commit();
    }

    public String getUserFirstName() {
        return sharedPreferences.getString(USER_FIRST_NAME, "");
    }

    public void saveUserLastName(String lastName) {
        sharedPreferences.edit().putString(USER_LAST_NAME, lastName).commit();
    }

    public String getUserLastName() {
        return sharedPreferences.getString(USER_LAST_NAME, "");
    }

    public void saveUserEmailId(String emailId) {
        sharedPreferences.edit().putString(USER_EMAIL_ID, emailId).apply();
    }

    public String getUserEmailId() {
        return sharedPreferences.getString(USER_EMAIL_ID, "");
    }

    public void saveUserCountryCode(String countryCode) {
        sharedPreferences.edit().putString(USER_COUNTRY_CODE, countryCode).apply();
    }

    public String getUserCountryCode() {
        return sharedPreferences.getString(USER_COUNTRY_CODE, "");
    }

    public void saveUserPhoneNumber(String phoneNumber) {
        sharedPreferences.edit().putString(USER_PHONE_NUMBER, phoneNumber).apply();
    }

    public String getPhoneNumber() {
        return sharedPreferences.getString(USER_PHONE_NUMBER, "");
    }

    /**
     * Written with commit, so the value is on disk when the method returns.
     */
    public void saveUserProfileImage(String profileImage) {
        sharedPreferences.edit().putString(USER_PROFILE_IMAGE, profileImage).commit();
    }

    public String getUserProfileImage() {
        return sharedPreferences.getString(USER_PROFILE_IMAGE, "");
    }

    /**
     * Removes only the seven profile keys, in one commit; the registration and push tokens,
     * tutorial flags, editor state, addresses and stored prices all survive, so a full reset needs
     * clearPref.
     */
    public void logoutUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(UUID);
        editor.remove(USER_FIRST_NAME);
        editor.remove(USER_LAST_NAME);
        editor.remove(USER_EMAIL_ID);
        editor.remove(USER_COUNTRY_CODE);
        editor.remove(USER_PROFILE_IMAGE);
        editor.remove(USER_PHONE_NUMBER);
        editor.commit();
    }

    /**
     * Erases every key in the file, including the literal-named settings below and the
     * notification counter, which then restarts at 1.
     */
    public void clearPref() {
        sharedPreferences.edit().clear().commit();
    }


    /**
     * Each value goes under a literal key that its getter below must spell exactly. The 19 puts
     * each open their own editor and call apply, so they are queued one by one rather than as a
     * single batch. A null value from DefaultSettingsData removes that key, and its getter then
     * returns "".
     */
    public void saveDefaultSettings(DefaultSettingsData defaultSettingsData) {
        sharedPreferences.edit().putString("postcard_character_limit_layout_front_1",
                defaultSettingsData.getPostcardCharacterLimitLayoutFront_1()).apply();

        sharedPreferences.edit().putString("postcard_character_limit_layout_back_2",
                defaultSettingsData.getPostcardCharacterLimitLayoutBack_2()).apply();

        sharedPreferences.edit().putString("postcard_character_limit_layout_back_3",
                defaultSettingsData.getPostcardCharacterLimitLayoutBack_3()).apply();

        sharedPreferences.edit().putString("postcard_character_limit_layout_back_4",
                defaultSettingsData.getPostcardCharacterLimitLayoutBack_4()).apply();

        sharedPreferences.edit().putString("postcard_price",
                defaultSettingsData.getPostcardPrice()).apply();

        sharedPreferences.edit().putString("picture_card_character_limit_layout_1",
                defaultSettingsData.getPictureCardCharacterLimitLayout_1()).apply();

        sharedPreferences.edit().putString("picture_single_card_price",
                defaultSettingsData.getSingleSidePictureCardPrice()).apply();

        sharedPreferences.edit().putString("picture_card_double_sided_price",
                defaultSettingsData.getDoubleSidedPictureCardPrice()).apply();

        // The letter limit keys begin with "picture_letter" while their getters are named
        // getLetter…, so both sides have to be edited together.
        sharedPreferences.edit().putString("picture_letter_character_limit_layout_primary_2",
                defaultSettingsData.getLetterCharacterLimitLayoutPrimary_2()).apply();

        sharedPreferences.edit().putString("picture_letter_character_limit_layout_primary_3",
                defaultSettingsData.getLetterCharacterLimitLayoutPrimary_3()).apply();

        sharedPreferences.edit().putString("picture_letter_character_limit_layout_secondary_1",
                defaultSettingsData.getLetterCharacterLimitLayoutSecondary_1()).apply();

        sharedPreferences.edit().putString("picture_letter_character_limit_layout_secondary_2",
                defaultSettingsData.getLetterCharacterLimitLayoutSecondary_2()).apply();

        sharedPreferences.edit().putString("picture_letter_character_limit_layout_secondary_3",
                defaultSettingsData.getLetterCharacterLimitLayoutSecondary_3()).apply();

        sharedPreferences.edit().putString("picture_letter_color_base_price",
                defaultSettingsData.getPictureLetterColorBasePrice()).apply();

        sharedPreferences.edit().putString("picture_letter_color_page_price",
                defaultSettingsData.getPictureLetterColorPagePrice()).apply();

        sharedPreferences.edit().putString("picture_letter_black_base_price",
                defaultSettingsData.getPictureLetterBlackBasePrice()).apply();

        sharedPreferences.edit().putString("picture_letter_black_page_price",
                defaultSettingsData.getPictureLetterBlackPagePrice()).apply();

        // The photo print price lives under the plain key "photo_print", which getPhotoPrintPrice
        // reads.
        sharedPreferences.edit().putString("photo_print",
                defaultSettingsData.getPhotoPrintPrice()).apply();

        sharedPreferences.edit().putString("photo_print_per_page_price",
                defaultSettingsData.getPhotoPrintPerPagePrice()).apply();
    }

    /**
     * Settings values stay strings; before saveDefaultSettings has stored them, this and every
     * settings getter below return "", so any conversion to a number has to expect the empty
     * string.
     */
    public String getPhotoPrintPrice() {
        return sharedPreferences.getString("photo_print", "");
    }

    public String getPhotoPrintPerPagePrice() {
        return sharedPreferences.getString("photo_print_per_page_price", "");
    }

    public String getPostcardCharacterLimitLayoutFront_1() {
        return sharedPreferences.getString("postcard_character_limit_layout_front_1", "");
    }

    public String getPostcardCharacterLimitLayoutBack_2() {
        return sharedPreferences.getString("postcard_character_limit_layout_back_2", "");
    }

    public String getPostcardCharacterLimitLayoutBack_3() {
        return sharedPreferences.getString("postcard_character_limit_layout_back_3", "");
    }

    public String getPostcardCharacterLimitLayoutBack_4() {
        return sharedPreferences.getString("postcard_character_limit_layout_back_4", "");
    }

    public String getPostcardPrice() {
        return sharedPreferences.getString("postcard_price", "");
    }

    public String getPictureCardCharacterLimitLayout_1() {
        return sharedPreferences.getString("picture_card_character_limit_layout_1", "");
    }

    public String getSingleSidePictureCardPrice() {
        return sharedPreferences.getString("picture_single_card_price", "");
    }

    public String getDoubleSidedPictureCardPrice() {
        return sharedPreferences.getString("picture_card_double_sided_price", "");
    }

    public String getLetterCharacterLimitLayoutPrimary_2() {
        return sharedPreferences.getString("picture_letter_character_limit_layout_primary_2", "");
    }

    public String getLetterCharacterLimitLayoutPrimary_3() {
        return sharedPreferences.getString("picture_letter_character_limit_layout_primary_3", "");
    }

    public String getLetterCharacterLimitLayoutSecondary_1() {
        return sharedPreferences.getString("picture_letter_character_limit_layout_secondary_1", "");
    }

    public String getLetterCharacterLimitLayoutSecondary_2() {
        return sharedPreferences.getString("picture_letter_character_limit_layout_secondary_2", "");
    }

    public String getLetterCharacterLimitLayoutSecondary_3() {
        return sharedPreferences.getString("picture_letter_character_limit_layout_secondary_3", "");
    }

    public String getPictureLetterColorBasePrice() {
        return sharedPreferences.getString("picture_letter_color_base_price", "");
    }

    public String getPictureLetterColorPagePrice() {
        return sharedPreferences.getString("picture_letter_color_page_price", "");
    }

    public String getPictureLetterBlackBasePrice() {
        return sharedPreferences.getString("picture_letter_black_base_price", "");
    }

    public String getPictureLetterBlackPagePrice() {
        return sharedPreferences.getString("picture_letter_black_page_price", "");
    }


    /**
     * Written with commit; logoutUser keeps this token, and only clearPref or a new save replaces
     * it.
     */
    public void savePushToken(String pushToken) {
        sharedPreferences.edit().putString(PUSH_TOKEN, pushToken).commit();
    }


    public String getPushToken() {
        return sharedPreferences.getString(PUSH_TOKEN, "");
    }

    /**
     * Each call changes the stored value: it reads the counter (0 if absent), increments it,
     * commits it and returns the new value, so the first call after install or clearPref returns 1
     * and the next returns 2. After Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
     */
    public int getNotificationNumber() {
        int number = sharedPreferences.getInt(NOTIFICATION_NUMBER, 0);
        sharedPreferences.edit().putInt(NOTIFICATION_NUMBER, ++number).commit();
        return number;
    }

    /**
     * Holds one URL string; each save replaces the previous one, and it reads back as "" until
     * first saved.
     */
    public void setCroppedImageUrl(String croppedImageUrl) {
        sharedPreferences.edit().putString(CROPPED_IMAGE_URL, croppedImageUrl).commit();
    }

    public String getCroppedImageUrl() {
        return sharedPreferences.getString(CROPPED_IMAGE_URL, "");
    }

    //methods to save/get movable text data
    public void saveMovableTextString(String text_word) {
        sharedPreferences.edit().putString(SAVED_MOVABLE_TEXT_STRING, text_word).commit();
    }

    public String getSavedMovableTextString() {
        return sharedPreferences.getString(SAVED_MOVABLE_TEXT_STRING, "");
    }

    /**
     * The font id is kept as a string, matched by the default "1" its getter returns.
     */
    public void saveMovableTextFontID(String font_id) {
        sharedPreferences.edit().putString(SAVED_MOVABLE_TEXT_FONT_ID, font_id).commit();
    }

    /**
     * Unlike the other string getters, this defaults to "1" rather than "" when no font id has
     * been saved.
     */
    public String getSavedMovableTextFontId() {
        return sharedPreferences.getString(SAVED_MOVABLE_TEXT_FONT_ID, "1");
    }

    /**
     * The mode is stored as an int, while the text and font id beside it are strings.
     */
    public void saveMovableTextMode(int mode) {
        sharedPreferences.edit().putInt(SAVED_MOVABLE_TEXT_MODE, mode).commit();
    }

    /**
     * Returns -1 when no mode has been saved, which lets callers tell the absent case apart from
     * any stored mode.
     */
    public int getMovableTextMode() {
        return sharedPreferences.getInt(SAVED_MOVABLE_TEXT_MODE, -1);
    }
//end movable text data

    public void saveStickerUrl(String sticker_url) {
        // Only one sticker URL is kept; saving a new one overwrites the last.
        sharedPreferences.edit().putString(SAVED_STICKER_URL, sticker_url).commit();
    }

    public String getStickerUrl() {
        return sharedPreferences.getString(SAVED_STICKER_URL, "");
    }

    /**
     * Separate from the photo print address under SAVED_PHOTO_PRINT_ADDRESS; the two never
     * overwrite each other.
     */
    public void saveAddressString(String address) {
        sharedPreferences.edit().putString(SAVED_ADDRESS, address).commit();
    }

    public String getAddressString() {
        return sharedPreferences.getString(SAVED_ADDRESS, "");
    }

    /**
     * Every tutorial flag defaults to false, so a tutorial counts as unseen until its save method
     * stores true; logoutUser keeps these flags and clearPref resets them.
     */
    public void savePostcardTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(POSTCARD_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isPostcardTutorialShown() {
        return sharedPreferences.getBoolean(POSTCARD_TUTORIAL_SHOWN, false);
    }

    public void saveSingleSidedNoteCardTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(SINGLE_SIDE_NOTECARD_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isSingleSidedNoteCardTutorialShown() {
        return sharedPreferences.getBoolean(SINGLE_SIDE_NOTECARD_TUTORIAL_SHOWN, false);
    }

    public void saveDoubleSidedNoteCardTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(DOUBLE_SIDE_NOTECARD_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isDoubleSidedNoteCardTutorialShown() {
        return sharedPreferences.getBoolean(DOUBLE_SIDE_NOTECARD_TUTORIAL_SHOWN, false);
    }

    public void saveLetterPrimaryFirstLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_PRIMARY_TEMPLATE_1_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterPrimaryFirstLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_PRIMARY_TEMPLATE_1_TUTORIAL_SHOWN, false);
    }

    public void saveLetterPrimarySecondLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_PRIMARY_TEMPLATE_2_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterPrimarySecondLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_PRIMARY_TEMPLATE_2_TUTORIAL_SHOWN, false);
    }

    public void saveLetterPrimaryThirdLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_PRIMARY_TEMPLATE_3_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterPrimaryThirdLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_PRIMARY_TEMPLATE_3_TUTORIAL_SHOWN, false);
    }


    public void saveLetterSecondaryFirstLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_SECONDARY_TEMPLATE_1_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterSecondaryFirstLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_SECONDARY_TEMPLATE_1_TUTORIAL_SHOWN, false);
    }

    public void saveLetterSecondarySecondLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_SECONDARY_TEMPLATE_2_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterSecondarySecondLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_SECONDARY_TEMPLATE_2_TUTORIAL_SHOWN, false);
    }

    public void saveLetterSecondaryThirdLayoutTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(LETTER_SECONDARY_TEMPLATE_3_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isLetterSecondaryThirdLayoutTutorialShown() {
        return sharedPreferences.getBoolean(LETTER_SECONDARY_TEMPLATE_3_TUTORIAL_SHOWN, false);
    }


    public void saveTextEditorTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(TEXT_EDITOR_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isTextEditorTutorialShown() {
        return sharedPreferences.getBoolean(TEXT_EDITOR_TUTORIAL_SHOWN, false);
    }

    public void savePhotoPrintTutorialShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(PHOTO_PRINT_TUTORIAL_SHOWN, isShown).commit();
    }

    public boolean isPhotoPrintTutorialShown() {
        return sharedPreferences.getBoolean(PHOTO_PRINT_TUTORIAL_SHOWN, false);
    }

    /**
     * String.valueOf stores the Uri's string form, and a null Uri is stored as the literal text
     * "null".
     */
    public void saveImageInOrientationShown(Uri img_url) {
        sharedPreferences.edit().putString(IMAGE_URI_SAVE, String.valueOf(img_url)).commit();
    }

    /**
     * Never returns null: with nothing saved it parses "" into an empty Uri, so callers must check
     * for an empty Uri, not for null.
     */
    public Uri getImageInOrientationShown() {
        return Uri.parse(sharedPreferences.getString(IMAGE_URI_SAVE, ""));
    }

    /**
     * Kept apart from SAVED_ADDRESS, so the two address forms keep their own values.
     */
    public void savePhotoPrintAddress(String address) {
        sharedPreferences.edit().putString(SAVED_PHOTO_PRINT_ADDRESS, address).commit();
    }

    public String getPhotoPrintAddress() {
        return sharedPreferences.getString(SAVED_PHOTO_PRINT_ADDRESS, "");
    }

    /**
     * setRotaionOn and setEditRotaionOn both write the single ROTATION key, and getRotation and
     * getEditRotation both read it, so setting either one changes what both getters return; a null
     * Boolean throws NullPointerException when it is unboxed.
     */
    public void setRotaionOn(Boolean rotation) {
        sharedPreferences.edit().putBoolean(ROTATION, rotation).commit();
    }


    /**
     * The primitive result is boxed, so this never returns null and is false until a value is
     * saved.
     */
    public Boolean getRotation() {
        return sharedPreferences.getBoolean(ROTATION, false);
    }

    /**
     * Writes the same ROTATION key as setRotaionOn.
     */
    public void setEditRotaionOn(Boolean rotation) {
        sharedPreferences.edit().putBoolean(ROTATION, rotation).commit();
    }


    public Boolean getEditRotation() {
        return sharedPreferences.getBoolean(ROTATION, false);
    }
}
