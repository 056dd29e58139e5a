/*
 * Binds each sticker in a list to a square image cell loaded with Glide and reports taps back by
 * adapter position. The list is held by reference, so the owning activity can grow it and then ask
 * for a redraw. Clicks pass through the ViewHolder to the OnItemClickListener given at
 * construction.
 */
package com.dortevel.inmate.stickers;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.widget.DynamicHeightImageView;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ViewHolder> {

    private ArrayList<Sticker> stickerArrayList;
    private OnItemClickListener onItemClickListener;

    public StickerListAdapter(ArrayList<Sticker> stickerArrayList, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.stickerArrayList = stickerArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_list_image_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Loads the sticker's image URL into the cell and shows a flat placeholder colour until
        // the image arrives.
        GlideApp.with(viewHolder.libraryImageView.getContext())
                .load(stickerArrayList.get(i).getStickerImageUrl())
                .placeholder(new ColorDrawable(ContextCompat.getColor(viewHolder.libraryImageView.getContext(), R.color.image_placeholder_color)))
                .into(viewHolder.libraryImageView);
    }

    @Override
    public int getItemCount() {
        return stickerArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    public void setStickerArrayList(ArrayList<Sticker> stickerArrayList) {
        stickerArrayList.addAll(stickerArrayList);
        // Redraws every cell, because no changed range is reported.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DynamicHeightImageView libraryImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            libraryImageView = itemView.findViewById(R.id.gallery_item);
            // A ratio of 1.0 makes each grid cell square.
            libraryImageView.setAspectRatio(1.0f);
            libraryImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while the layout is changing, and the
            // activity's listener checks for that value.
            onItemClickListener.onItemClicked(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
