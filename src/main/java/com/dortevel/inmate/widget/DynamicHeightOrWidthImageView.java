/*
 * An ImageView whose width is set from outside and whose height follows an aspect ratio.
 * setAspectRatio stores width over height, fixes the layout width and requests a new layout.
 * onMeasure then divides the measured width by that ratio.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicHeightOrWidthImageView extends AppCompatImageView {
    private float aspectWidth, aspectHeight, aspectRatio;

    public DynamicHeightOrWidthImageView(Context context) {
        super(context);
    }

    public DynamicHeightOrWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectWidth, float aspectHeight, float itemWidthInterval) {
        this.aspectRatio = aspectWidth / aspectHeight;
        // Layout params must already exist, so this is called only after the view has a parent.
        getLayoutParams().width = (int) itemWidthInterval;
        requestLayout();
        invalidate();
    }

    public DynamicHeightOrWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }
}
