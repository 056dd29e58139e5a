/*
 * Shows escaped HTML text and, unless its height is fixed, shrinks the font until an estimated
 * text height fits the container. addText unescapes and parses the text, picks the starting size
 * and font, then reads the bounds and pixel width. Later, onMeasure reacts to each new line height
 * by estimating the line count, and setTextSize keeps shrinking and re-checking. Fixed-height
 * views use platform uniform auto-sizing instead when no fixed font size is given.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FontTypeface;

import org.apache.commons.lang3.StringEscapeUtils;

public class EditorTextView extends AppCompatTextView {
    private final String TAG = EditorTextView.class.getSimpleName();
    private float originalLineHeight, differenceInLineHeight, differenceInFont;
    private float textHeight = 0, textSize, textWidth, densityDpi, containerHeight, containerWidth, maxTextContainerHeight;
    private int maxTextLines;
    private FontTypeface fontTypeface;
    private boolean isHeightFixed, firstTime = true;
    private int fixedFontSize;
    private final int MAX_FONT_SIZE = 15, MIN_FONT_SIZE = 6;
    private String textString, normalText;
    private int lineHeight = 0, maxTextLength;
    private Spanned spannedText;

    public EditorTextView(Context context) {
        super(context);
    }

    public EditorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomValues(context, attrs);
    }

    public EditorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomValues(context, attrs);
    }

    private void setCustomValues(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.EditorText);
        try {
            isHeightFixed = typedArray.getBoolean(R.styleable.EditorText_edittext_use_fixed_height, false);
            // A value of -1 means no size was given, so addText starts from MAX_FONT_SIZE.
            fixedFontSize = typedArray.getInt(R.styleable.EditorText_edittext_fontsize, -1);
        } catch (Exception e) { }
        typedArray.recycle();
    }

    public void addText(String text, FontTypeface fontTypeface) {
        // Whitespace-only input hides the view and clears textString, so getHtmlText later returns
        // an empty string.
        if (text.trim().isEmpty()) {
            setText("");
            textString = "";
            setVisibility(INVISIBLE);
        } else {
            // Turns Java escape sequences back into characters; getHtmlText applies the reverse
            // escaping.
            String string = StringEscapeUtils.unescapeJava(text);
            setVisibility(VISIBLE);
            if (fixedFontSize > 0) {
                textSize = fixedFontSize;
            } else
                textSize = MAX_FONT_SIZE;
            this.fontTypeface = fontTypeface;
            // Resetting to 0 guarantees the next onMeasure sees a changed line height and reruns
            // the fitting.
            lineHeight = 0;
            // Font id "1" is the default typeface, which getFont also assumes when none was set.
            if (!fontTypeface.getFontId().equals("1"))
                setFont();
            textString = string;
            spannedText = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY);
            // Up to two trailing parsed newlines are dropped here and in setText, so the measured
            // width matches the displayed text.
            normalText = spannedText.subSequence(0, getVisibleTextEnd()).toString();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            Log.e(TAG, "text size: " + getTextSize());
            getParentBounds();
            setText();
        }
    }

    private int getVisibleTextEnd() {
        int end = spannedText.length();
        for (int i = 0; i < 2 && end > 0 && spannedText.charAt(end - 1) == '\n'; i++)
            end--;
        return end;
    }

    private void setFont() {
        // Converts the 1-based font id to the index passed to getFont.
        setTypeface(ResourcesCompat.getFont(getContext(), fontTypeface.getFont(Integer.parseInt(fontTypeface.getFontId()) - 1)));
    }

    private void getParentBounds() {
        if (isHeightFixed) {
            // Auto-sizing works between the min and max integer resources in 1 sp steps.
            if(fixedFontSize < 0)
                setAutoSizeTextTypeUniformWithConfiguration(getContext().getResources().getInteger(R.integer.min_text_size), getContext().getResources().getInteger(R.integer.max_text_size), 1, TypedValue.COMPLEX_UNIT_SP);
        }
        // Read in both modes: the fitting that runs without a fixed height divides by the width.
        containerWidth = getWidth() - getResources().getDimension(R.dimen.dimension_20);
        containerHeight = getHeight();

        maxTextContainerHeight = containerHeight - getResources().getDimension(R.dimen.dimension_10);
        Log.e(TAG, "container height: " + containerHeight + " container width: " + containerWidth + " text container height: " + maxTextContainerHeight);
        densityDpi = getResources().getDisplayMetrics().density;
        Log.e(TAG, " Density dpi: " + densityDpi);
        // Each shrink step lowers the cached line height by one density unit, so at density 2.0
        // the estimate drops 2 px per 0.2 dip of font.
        differenceInLineHeight = (int) (differenceInFont = densityDpi);
        getWidthOfText();
        setText();
    }

    private void getNumberOfLines() {
        // For example, a 900 px text width in a 400 px container gives 2 (truncated) + 1 = 3
        // lines; at a 40 px line height that is 120 px.
        int lines = (int) (textWidth / containerWidth) + 1;
        Log.e(TAG, "number of lines " + lines);
        textHeight = lineHeight * lines;
        Log.e(TAG, "text Height: " + textHeight);
        if (!isHeightFixed && textHeight > maxTextContainerHeight)
            setTextSize();

    }

    // shrinks the text step by step until it fits the container height or reaches the minimum size
    private void setTextSize() {
        if (textHeight > maxTextContainerHeight && !isHeightFixed && textSize - 0.2F >= MIN_FONT_SIZE) {
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textSize -= 0.2F;
            Log.e(TAG, "text size " + textSize);
            // The product reduces to one density unit, adjusting the cached height without reading
            // getLineHeight again.
            lineHeight -= differenceInLineHeight * 2 * 0.5;
            Log.e(TAG, "" + textSize);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // Remeasures the width at the new size and re-estimates the line count, recursing
            // until the estimate fits or the minimum size is reached.
            getWidthOfText();
            getNumberOfLines();
        }
    }

    private void getWidthOfText() {
        textWidth = getTextViewBounds(normalText).width();
        Log.e(TAG, "text width: " + textWidth);
    }

    private Rect getTextViewBounds(String text) {
        Rect bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.e(TAG, "height line measured: " + getLineHeight());
        // A null normalText means addText has not yet set text; comparing against the cached
        // height stops repeated fitting when the line height is unchanged.
        if (!isHeightFixed && lineHeight != getLineHeight() && normalText != null) {
            lineHeight = getLineHeight();
            getNumberOfLines();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setText() {
        setText(spannedText.subSequence(0, getVisibleTextEnd()));
    }

    public FontTypeface getFont() {
        if (fontTypeface == null) {
            // Lazily creates the default font with id "1" so callers never receive null.
            fontTypeface = new FontTypeface();
            fontTypeface.setFontId("1");
        }
        return fontTypeface;
    }

    public String getHtmlText() {
        // An absent value is returned as an empty string.
        return textString == null ? "" : StringEscapeUtils.escapeJava(textString);
    }


    public int getMaxTextLength() {
        return maxTextLength;
    }

    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }
}
