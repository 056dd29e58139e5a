/*
 * Gives a ViewPager a fixed three pages, each inflated anew from the product detail pager item
 * layout, added to the container and returned as its own page key, then removed when the pager
 * destroys it.
 */
package com.dortevel.inmate.bookandmagazines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dortevel.inmate.R;

public class ProductPagerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are matched by identity with the view returned from instantiateItem; this cast,
        // like the one in destroyItem, requires the layout's root to be a FrameLayout.
        return view == (FrameLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate a new layout from our resources
        View view = ((LayoutInflater) container.getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_detail_pager_item,
                null);
        // Add the newly created View to the ViewPager
        ImageView imageView = view.findViewById(R.id.product_image_view);
        container.addView(view);
        // Return the View
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the View from our ViewPager
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
