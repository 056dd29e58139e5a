/*
 * Shows album images in a RecyclerView, loading each URL with Glide into a square image view, and
 * reports taps to an ItemClickListener by adapter position. The list starts empty and is replaced
 * as a whole through setList.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.facebookImages.FbAlbumItem;
import com.dortevel.inmate.widget.DynamicHeightImageView;

import java.util.ArrayList;

public class FacebookPrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's own list, since setList assigns the reference rather than copying its
     * items.
     */
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public FacebookPrintAdapter(ItemClickListener itemClickListener) {
        fbAlbumItemArrayList = new ArrayList<>();
        this.itemClickListener = itemClickListener;
    }

    /**
     * click listener for view more and album class.
     */
    public interface ItemClickListener {
        void viewMoreClickListener();

        void albumClickListener(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.facebook_image_item_print,viewGroup,false);
        return new FacebookPrintAdapter.GalleryImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The bounds check skips loading for a position past the end of the list.
        if (position < fbAlbumItemArrayList.size()) {
            Glide.with(viewHolder.itemView.getContext())
                    .load(fbAlbumItemArrayList.get(position).getImageUrl())
                    .into(((GalleryImageViewHolder) viewHolder).galleryImageView);
            }
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size; an empty list gives zero.
        if ( fbAlbumItemArrayList.size()==0)
            return 0;
        return  fbAlbumItemArrayList.size();
    }

    /**
     * set user_album List on main screen
     *
     * @param items ArrayList
     */
    public void setList(ArrayList<FbAlbumItem> items) {
        fbAlbumItemArrayList = items;
        // notifyDataSetChanged rebinds every row because the whole list may have changed.
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView reuses
        // a holder only for the same position.
        return position;
    }
    /**
     * Holder for a single album image.
     */
    class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DynamicHeightImageView galleryImageView;

        public GalleryImageViewHolder(@NonNull View itemView) {
            super(itemView);

            galleryImageView = (DynamicHeightImageView) itemView.findViewById(R.id.gallery_image_view);
            // An aspect ratio of 1.0 makes each thumbnail square.
            galleryImageView.setAspectRatio(1.0f);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is
                // being removed; the listener receives that value unchanged.
                itemClickListener.albumClickListener(getAdapterPosition());
        }
    }
}
