/*
 * A FrameLayout that keeps its measured width and derives its height from an aspect ratio on every
 * measure pass. The ratio comes from the aspect_width and aspect_height XML attributes when
 * inflated, or from setAspectRatio. The one-argument constructor reads no attributes, so views
 * created that way need setAspectRatio before they are measured.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortevel.inmate.R;

public class DynamicHeightFrameLayout extends FrameLayout {
    private final String TAG = DynamicHeightFrameLayout.class.getSimpleName();
    private float aspectWidth, aspectHeight, aspectRatio;

    public DynamicHeightFrameLayout(Context context) {
        super(context);
    }

    public DynamicHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomValues(context, attrs);
    }

    public DynamicHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomValues(context, attrs);
    }

    private void setCustomValues(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.DynamicFrameLayout);
        try {
            aspectWidth = typedArray.getFloat(R.styleable.DynamicFrameLayout_aspect_width, 0);
            aspectHeight = typedArray.getFloat(R.styleable.DynamicFrameLayout_aspect_height, 0);
            // For example, 16 and 9 give a ratio of about 1.78, so a 900 px width measures 506 px
            // high.
            setAspectRatio(aspectWidth / aspectHeight);
        } catch (Exception e) {
        }
        // Recycling sits after the try so the pooled TypedArray is returned even when reading
        // fails.
        typedArray.recycle();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured by super with the original specs; only this layout's own height is
        // replaced afterwards.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }
}
