/*
 * An ImageView that keeps its measured width and sets its height to that width divided by an
 * aspect ratio. The two-argument constructor reads the ratio from the imageview_aspect_width and
 * imageview_aspect_height attributes. The three-argument and one-argument constructors skip them,
 * so in those cases setAspectRatio has to supply the ratio.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dortevel.inmate.R;

public class DynamicHeightImageView extends AppCompatImageView {
    private float aspectHeight, aspectWidth, aspectRatio, actualWidth;
    private int photoPrintImageSelector;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomValues(context, attrs);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a 4:3 ratio (about 1.333) and a 600 px measured width give 450 px; the cast
        // drops any fraction.
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }

    private void setCustomValues(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TemplateImageView);
        try {
            aspectWidth = typedArray.getFloat(R.styleable.TemplateImageView_imageview_aspect_width, 0);
            aspectHeight = typedArray.getFloat(R.styleable.TemplateImageView_imageview_aspect_height, 0);
            aspectRatio = aspectWidth / aspectHeight;
        } catch (Exception e) {
        }
        // Runs outside the try so the pooled TypedArray is returned whether or not reading the
        // attributes succeeded.
        typedArray.recycle();
    }
}
