/*
 * Binds each row of a gallery cursor to a square grid cell and reports taps, by adapter position,
 * to an OnItemClickListener. The cursor comes from outside through swapCursor, and until then the
 * grid has no rows.
 */
package com.dortevel.inmate.galleryImages;

import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.DynamicHeightImageView;

public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    private Cursor mCursor;

    public GalleryListAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryListAdapter.ViewHolder holder, int position) {
        // Column 0 is read as the media id, turned into a content Uri and loaded into the cell by
        // Glide.
        mCursor.moveToPosition(position);
        int imageId = mCursor.getInt(0);
        Uri vector = Utility.getMediaImageUri(imageId);
        Glide.with(holder.galleryImageView.getContext())
                .load(vector)
                .into(holder.galleryImageView);
    }

    @Override
    public int getItemCount() {
        // With no cursor the list is empty, so onBindViewHolder is not reached before swapCursor.
        if (mCursor == null)
            return 0;
        else
            return mCursor.getCount();
    }

    class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {

        DynamicHeightImageView galleryImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            galleryImageView = itemView.findViewById(R.id.gallery_item);
            // An aspect ratio of 1 keeps the item square
            galleryImageView.setAspectRatio(1.0F);
            galleryImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which the listener uses to move
            // its own cursor.
            GalleryListAdapter.this.onItemClickListener.onItemClicked(getAdapterPosition());
        }

    }

    public interface  OnItemClickListener {
        void onItemClicked(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type; onCreateViewHolder ignores the type and inflates
        // the same layout for each.
        return position;
    }

    /**
     * Replaces the reference and redraws every row; the cursor it replaces is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
