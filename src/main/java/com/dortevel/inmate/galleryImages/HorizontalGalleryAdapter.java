/*
 * Shows a cursor's images in a row followed by one extra "view more" item, and reports image taps
 * by position, and the extra item's tap, to an ItemClickListener. Positions below the cursor count
 * are images of view type 0; the position equal to the count is the view-more item of type 1. The
 * cursor comes from swapCursor, and until then the row has no items.
 */
package com.dortevel.inmate.galleryImages;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Utility;

public class HorizontalGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Receives both kinds of tap: an image position or the view-more entry.
     */
    private ItemClickListener itemClickListener;
    private Context mContext;
    private Cursor mCursor;

    public HorizontalGalleryAdapter(Context context, ItemClickListener itemClickListener ) {
        this.mContext = context;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // the extra last item is the "view more" entry
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.view_more_item, parent, false);
            return new ViewMoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.gallery_image_item, parent, false);
            return new GalleryImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view-more position is skipped, because its layout has nothing to bind.
        if (position < mCursor.getCount()) {
            mCursor.moveToPosition(position);
            // Column 0 is read as the media id and turned into the content Uri that Glide loads.
            int imageId = mCursor.getInt(0);
            Uri vector = Utility.getMediaImageUri(imageId);
            {
                Glide.with(mContext)
                        .load(vector)
                        .into(((GalleryImageViewHolder) holder).galleryImageView);
            }
        }
    }



    @Override
    public int getItemCount() {
        // One more than the cursor count, for the view-more entry: 10 images give 11 items,
        // positions 0 to 9 are images and position 10 is view-more.
        if (mCursor == null)
            return 0;
        else
            return mCursor.getCount() + 1;
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void imageClickListener(int position);
        void viewMoreClickListener();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the count, such as 10 with 10 rows, gets type 1, the view-more
        // layout.
        return position < mCursor.getCount() ? 0 : 1;
    }

    class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView galleryImageView;
        public GalleryImageViewHolder(@NonNull View itemView) {
            super(itemView);
            galleryImageView = itemView.findViewById(R.id.gallery_image_view);
            galleryImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position equals the cursor row, because images fill positions 0 to count
            // - 1.
            itemClickListener.imageClickListener(getAdapterPosition());
        }
    }

    class ViewMoreViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        public ViewMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole item view takes the click, not an inner view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.viewMoreClickListener();
        }
    }

}
