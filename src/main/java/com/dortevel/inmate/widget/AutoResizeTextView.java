package com.dortevel.inmate.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text size until the text fits inside its bounds. The size set with
 * setTextSize is the largest size used; the text never grows beyond it.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 6;

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            fitText(w, h);
        }
    }

    /**
     * Sets the largest text size between the minimum and the requested size at which the text's
     * wrapped height fits the space inside the padding. Before the first layout (no size yet)
     * nothing is changed.
     */
    private void fitText(int width, int height) {
        // The super constructor may call the overridden setters before the fields are set.
        if (maxTextSize <= 0) {
            return;
        }
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
            return;
        }

        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        if (!fits(text, high, availableWidth, availableHeight)) {
            // Binary search to within half a pixel.
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                if (fits(text, mid, availableWidth, availableHeight)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            high = low;
        }
        if (high != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
        }
    }

    private boolean fits(CharSequence text, float textSize, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
