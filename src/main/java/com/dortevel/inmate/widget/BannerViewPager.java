/*
 * A ViewPager whose height is set once, when it attaches to a window: the available width divided
 * by the aspect ratio, plus the same margin. setAspectRatio must therefore be called before the
 * view is attached, since the height is not recomputed afterwards.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Utility;

public class BannerViewPager extends ViewPager {
    private final String TAG = BannerViewPager.class.getSimpleName();
    private float aspectRatio = 0;

    public BannerViewPager(@NonNull Context context) {
        super(context);
    }

    public BannerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setViewPagerHeight();
    }

    //(totalWidth) / (bannerWidth / bannerHeight) + vertical margin
    private void setViewPagerHeight() {
        int totalWidth = Utility.getScreenWidthWithMargin((int) getResources().getDimension(R.dimen.dimension_10));
        // For example, a 1000 px width, a ratio of 2.0 and a margin resolving to 30 px give 500 +
        // 30 = 530 px; the int cast truncates the quotient.
        getLayoutParams().height = (int) (totalWidth / aspectRatio) + (int) getResources().getDimension(R.dimen.dimension_10);
        // The height is written straight into the existing params object, so a new layout must be
        // requested for it to take effect.
        requestLayout();
    }
}
