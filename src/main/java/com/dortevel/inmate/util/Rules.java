package com.dortevel.inmate.util;

import android.util.Patterns;

import com.dortevel.inmate.R;
import com.dortevel.inmate.main.InmateApplication;

import java.util.regex.Pattern;

/**
 * Input checks for the forms. Each returns whether the text is acceptable, except
 * isPasswordValid, which returns the message to show (or "" when the password is fine). Callers
 * check for empty fields themselves first.
 */
public class Rules {

    private static final int PASSWORD_MIN_LENGTH = 8;

    /**
     * Letters (any language), spaces, apostrophes, hyphens and dots, with at least one letter:
     * "Mary-Jane", "O'Brien", "J. R." pass; "R2D2" does not.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^(?=.*\\p{L})[\\p{L} .'-]+$");

    /**
     * Letters, digits, spaces and common address punctuation, with at least one letter or digit:
     * "12 Main St., Apt #4B" and "P.O. Box 100" pass.
     */
    private static final Pattern ADDRESS_PATTERN = Pattern.compile("^(?=.*[\\p{L}0-9])[\\p{L}0-9 .,#/&()'-]+$");

    /**
     * US ZIP code: five digits, optionally followed by a hyphen and four more ("12345-6789").
     */
    private static final Pattern ZIP_CODE_PATTERN = Pattern.compile("^[0-9]{5}(-[0-9]{4})?$");

    /**
     * Phone number characters: digits, a leading or inner "+", hyphens, spaces and brackets.
     */
    private static final Pattern CONTACT_PATTERN = Pattern.compile("^[0-9+() -]+$");

    private static final int CONTACT_MIN_DIGITS = 10;
    private static final int CONTACT_MAX_DIGITS = 15;

    private Rules() {
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password needs at least 8 characters, at least one letter and at least one digit. Returns
     * "" when it meets all three, otherwise the message for the first rule it breaks.
     */
    public static String isPasswordValid(String password) {
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return InmateApplication.getInstance().getString(R.string.password_rule_length);
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char character = password.charAt(i);
            if (Character.isLetter(character)) {
                hasLetter = true;
            } else if (Character.isDigit(character)) {
                hasDigit = true;
            }
        }
        if (!hasLetter) {
            return InmateApplication.getInstance().getString(R.string.password_rule_letter);
        }
        if (!hasDigit) {
            return InmateApplication.getInstance().getString(R.string.password_rule_digit);
        }
        return "";
    }

    public static boolean isNameValid(String name) {
        return NAME_PATTERN.matcher(name).matches();
    }

    public static boolean isAddressValid(String address) {
        return ADDRESS_PATTERN.matcher(address).matches();
    }

    public static boolean isZipCodeValid(String zipCode) {
        return ZIP_CODE_PATTERN.matcher(zipCode).matches();
    }

    /**
     * A phone number of 10 to 15 digits, which may be written with +, -, spaces and brackets:
     * "(555) 123-4567" and "+1 555 123 4567" pass.
     */
    public static boolean isContactValid(String contact) {
        if (!CONTACT_PATTERN.matcher(contact).matches()) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < contact.length(); i++) {
            if (Character.isDigit(contact.charAt(i))) {
                digits++;
            }
        }
        return digits >= CONTACT_MIN_DIGITS && digits <= CONTACT_MAX_DIGITS;
    }
}
