/*
 * Backs the strip with an in-memory list of photos. setList swaps in a whole new list and redraws
 * every item. Each item inflates gallery_image_item, and Glide loads the photo's media URL into
 * it. A tap on the image reports the item's adapter position to the listener, which looks up the
 * photo in its own copy of the list.
 */
package com.dortevel.inmate.instagramImages.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.instagramImages.InstagramMedia;

import java.util.ArrayList;

/**
 * Horizontal strip of the user's Instagram photos, one item per photo.
 */
public class HorizontalInstagramAdapter extends RecyclerView.Adapter<HorizontalInstagramAdapter.InstagramImageViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * Starts empty, so the strip shows nothing until setList is called.
     */
    private ArrayList<InstagramMedia> photos = new ArrayList<>();

    public interface ItemClickListener {
        void imageClickListener(int position);
    }

    public HorizontalInstagramAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public InstagramImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image_item, parent, false);
        return new InstagramImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InstagramImageViewHolder holder, int position) {
        // Glide fetches the image from its URL, tied to the item view's context.
        Glide.with(holder.itemView.getContext())
                .load(photos.get(position).getMediaUrl())
                .into(holder.instagramImageView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setList(ArrayList<InstagramMedia> photos) {
        // Holds the caller's list itself, so the positions it reports match the fragment's stored
        // list.
        this.photos = photos;
        notifyDataSetChanged();
    }

    class InstagramImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView instagramImageView;

        InstagramImageViewHolder(@NonNull View itemView) {
            super(itemView);
            instagramImageView = itemView.findViewById(R.id.gallery_image_view);
            // Only a tap on the image counts, not one elsewhere in the item.
            instagramImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.imageClickListener(getAdapterPosition());
        }
    }
}
