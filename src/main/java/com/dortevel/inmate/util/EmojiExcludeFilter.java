package com.dortevel.inmate.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops emoji from typed or pasted text: symbol characters (Unicode category
 * "Symbol, other"), skin-tone modifiers, surrogate halves, and the joiner, variation selector and
 * keycap mark that glue emoji together. Other text passes unchanged.
 */
public class EmojiExcludeFilter implements InputFilter {

    private static final int ZERO_WIDTH_JOINER = 0x200D;
    private static final int VARIATION_SELECTOR_16 = 0xFE0F;
    private static final int COMBINING_KEYCAP = 0x20E3;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        int index = start;
        while (index < end) {
            int codePoint = Character.codePointAt(source, index);
            int length = Character.charCount(codePoint);
            if (isEmojiPart(codePoint)) {
                dropped = true;
            } else {
                kept.appendCodePoint(codePoint);
            }
            index += length;
        }
        // null keeps the source as it is, spans included.
        return dropped ? kept.toString() : null;
    }

    private boolean isEmojiPart(int codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.OTHER_SYMBOL
                || type == Character.SURROGATE
                || (type == Character.MODIFIER_SYMBOL && Character.isSupplementaryCodePoint(codePoint))
                || codePoint == ZERO_WIDTH_JOINER
                || codePoint == VARIATION_SELECTOR_16
                || codePoint == COMBINING_KEYCAP;
    }
}
