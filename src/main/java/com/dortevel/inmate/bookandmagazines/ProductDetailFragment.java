/*
 * Shows a swipeable pager of product images with a circle indicator, built when the fragment's
 * view is created.
 */
package com.dortevel.inmate.bookandmagazines;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.widget.CircleIndicator;

public class ProductDetailFragment extends Fragment {
    private View rootView;
    private ViewPager productViewPager;
    private CircleIndicator productCircleIndicator;
    private ProductPagerAdapter productViewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.products_detail_fragment, container, false);
        productViewPager = (ViewPager) rootView.findViewById(R.id.product_image_view_pager);
        productCircleIndicator = (CircleIndicator) rootView.findViewById(R.id.circle_indicator);
        setViewPager(productViewPager, productCircleIndicator);
        return rootView;
    }

    /**
     * Creates a new ProductPagerAdapter on each call, sets it on the given pager and then binds
     * the indicator to that pager, so the indicator always receives a pager that already has its
     * adapter.
     */
    public void setViewPager(ViewPager viewPager, CircleIndicator circleIndicator) {
        productViewPagerAdapter = new ProductPagerAdapter();
        viewPager.setAdapter(productViewPagerAdapter);
        circleIndicator.setViewPager(viewPager);
    }
}
