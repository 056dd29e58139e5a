/*
 * Binds promotional banners into a horizontal RecyclerView. Each row shows the banner image,
 * loaded through Glide, plus a title and a subtitle. The adapter holds no click handling.
 */
package com.dortevel.inmate.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PromotionalBanner;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class HorizontalOfferListAdapter extends RecyclerView.Adapter<HorizontalOfferListAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes show up only after the adapter is notified.
     */
    private ArrayList<PromotionalBanner> promotionalBannerArrayList;


    public HorizontalOfferListAdapter(ArrayList<PromotionalBanner> promotionalBanners) {
        this.promotionalBannerArrayList = promotionalBanners;
    }

    @NonNull
    @Override
    public HorizontalOfferListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalOfferListAdapter.ViewHolder holder, int position) {
        // The position indexes the list directly because getItemCount returns its full size.
        PromotionalBanner promotionalBanner = promotionalBannerArrayList.get(position);

        // A grey placeholder fills the image while Glide loads the URL, and it also covers views
        // that are recycled from other banners.
        GlideApp.with(holder.offerImageView.getContext())
                .load(promotionalBanner.getImageUrl())
                .placeholder(new ColorDrawable(Color.parseColor("#cbcbcb")))
                .into(holder.offerImageView);
        holder.offerHeading.setText(promotionalBanner.getTitle());
        holder.offerSubtitle.setText(promotionalBanner.getSubtitle());

    }

    @Override
    public int getItemCount() {
        return promotionalBannerArrayList.size();
    }

    /**
     * Looks up the three views once per inflated row so that binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView offerImageView;
        TextView offerHeading;
        TextView offerSubtitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            offerImageView = itemView.findViewById(R.id.offer_image_view);
            offerHeading = itemView.findViewById(R.id.offer_title_text_view);
            offerSubtitle = itemView.findViewById(R.id.offer_description_text_view);
        }
    }
}
