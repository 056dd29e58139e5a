/*
 * Shows Facebook album thumbnails in a RecyclerView, followed by one extra "view more" cell.
 * getItemCount and getItemViewType both compare the position with the list size: positions below
 * the size are album cells loaded with Glide, and the position equal to the size is the view-more
 * cell. Clicks are forwarded to the ItemClickListener given to the constructor, and setList swaps
 * the data and refreshes everything.
 */
package com.dortevel.inmate.facebookImages.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.facebookImages.FbAlbumItem;

import java.util.ArrayList;

public class HorizontalFacebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ALBUM = 0;
    private static final int VIEW_TYPE_VIEW_MORE = 1;

    /**
     * Called without a null check on every click, so the constructor argument must be non-null.
     */
    private ItemClickListener itemClickListener;
    /**
     * Starts empty so the counts work before setList. setList stores the caller's list itself, so
     * later changes by the caller appear on the next refresh.
     */
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList = new ArrayList<>();
    private Context mContext;

    public interface ItemClickListener {
        void albumClickListener(int position);

        void viewMoreClickListener();
    }

    public HorizontalFacebookAdapter(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The slot after the last album is the "view more" item.
        if (viewType == VIEW_TYPE_VIEW_MORE) {
            final View view = layoutInflater.inflate(R.layout.view_more_item, parent, false);
            return new ViewMoreViewHolder(view);
        } else {
            final View view = layoutInflater.inflate(R.layout.facebook_image_item, parent, false);
            return new GalleryImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view-more cell has nothing to bind. This check also keeps it from being cast to
        // GalleryImageViewHolder.
        if (position < fbAlbumItemArrayList.size()) {
            GalleryImageViewHolder galleryImageViewHolder = (GalleryImageViewHolder) holder;
            Glide.with(holder.itemView.getContext()).load(fbAlbumItemArrayList.get(position).getImageUrl()).into(galleryImageViewHolder.galleryImageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Album rows share one view type; the trailing "view more" item has its own.
        return position < fbAlbumItemArrayList.size() ? VIEW_TYPE_ALBUM : VIEW_TYPE_VIEW_MORE;
    }

    @Override
    public int getItemCount() {
        // With no albums the list shows nothing, not a lone view-more cell. For example, 3 albums
        // give 4 items, and position 3 is the view-more cell.
        if (fbAlbumItemArrayList.size() == 0) {
            return 0;
        } else {
            return fbAlbumItemArrayList.size() + 1;
        }
    }

    public void setList(ArrayList<FbAlbumItem> fbAlbumItemArrayList) {
        this.fbAlbumItemArrayList = fbAlbumItemArrayList;
        notifyDataSetChanged();
    }

    class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView galleryImageView;

        public GalleryImageViewHolder(@NonNull View itemView) {
            super(itemView);

            galleryImageView = itemView.findViewById(R.id.gallery_image_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The reported position indexes the list last passed to setList.
            itemClickListener.albumClickListener(getAdapterPosition());
        }
    }

    class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewMoreViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.viewMoreClickListener();
        }
    }

}
