/*
 * Keeps a row of dots in step with a ViewPager, one per page, with the selected page's dot
 * coloured apart from the rest. setViewPager hooks three listeners: a page selection recolours the
 * dots, an adapter swap moves the data observer to the new adapter and rebuilds, and a data change
 * rebuilds. observedAdapter is the one adapter being watched, so the observer can be removed
 * before another is registered. Rebuilds read viewPager, and only setViewPager attaches the
 * listeners that trigger them, so it must be called first.
 */
package com.dortevel.inmate.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.R;

/**
 * A row of page dots for a ViewPager: one dot per page, the current page's dot in the accent
 * colour. It follows page swipes, a new adapter and changes to the adapter's page count. Usable
 * from XML.
 */
public class CircleIndicator extends LinearLayout {

    private static final float DOT_SIZE_DP = 8f;
    private static final float DOT_MARGIN_DP = 4f;

    private ViewPager viewPager;
    /**
     * The adapter the data observer is registered with, kept so it can be unregistered later; null
     * when the pager has no adapter.
     */
    private PagerAdapter observedAdapter;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Observing the new adapter before rebuilding matters, because createDots reads the
            // page count from observedAdapter, not from the pager.
            observeAdapter(newAdapter);
            createDots();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the pager's pages. Calling it again, with the same or another pager, drops the
     * listeners set up by the previous call.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.addOnAdapterChangeListener(adapterChangeListener);
        // observeAdapter first unregisters from any adapter observed through an earlier pager.
        observeAdapter(viewPager.getAdapter());
        createDots();
    }

    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void createDots() {
        removeAllViews();
        // A missing adapter gives zero dots, so the row is simply empty.
        int count = observedAdapter == null ? 0 : observedAdapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        // At density 2, an 8 dp dot is 16 px and the 4 dp margin is 8 px on each side, so each dot
        // takes 32 px of the row.
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            addView(dot, layoutParams);
        }
        // The rebuild removed every child, so the colours are applied again; with no dots the loop
        // in selectDot does nothing.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        int otherColor = ContextCompat.getColor(getContext(), R.color.divider);
        // A position with no matching child leaves every dot in the other colour.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? selectedColor : otherColor);
            getChildAt(i).setBackground(circle);
        }
    }
}
