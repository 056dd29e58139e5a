/*
 * Adapts library images for a horizontal strip that shows at most ten thumbnails and then a "view
 * more" cell. Each position is its own view type, so onCreateViewHolder can choose the layout by
 * position alone. Position 10 gets the view-more layout and every lower position gets an image
 * layout. Taps go to the ItemClickListener, either with the image's position or as a view-more
 * request.
 */
package com.dortevel.inmate.imageLibrary;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LibraryImages;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class HorizontalLibraryImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<LibraryImages> libraryImageList;
    private ItemClickListener itemClickListener;
    /**
     * This value is both the thumbnail limit and the position of the view-more cell.
     */
    private int maximumImages = 10;

    HorizontalLibraryImageAdapter(ItemClickListener itemClickListener, ArrayList<LibraryImages> libraryImageList) {
        this.itemClickListener = itemClickListener;
        this.libraryImageList = libraryImageList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType returns the position, so this compares the position with 10.
        // RecyclerView pools holders by type, so a holder is reused only at the same position.
        if (viewType == maximumImages) {
            View view = inflater.inflate(R.layout.view_more_item, parent, false);
            return new ViewMoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.gallery_image_item, parent, false);
            return new LibraryImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view-more cell at position 10 has no image to bind, and its holder is not a
        // LibraryImageViewHolder.
        if (position < maximumImages) {
            LibraryImageViewHolder libraryImageViewHolder = (LibraryImageViewHolder) holder;
            GlideApp.with(libraryImageViewHolder.libraryImageView.getContext())
                    .load(libraryImageList.get(position).getThumbnail())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(libraryImageViewHolder.libraryImageView.getContext(), R.color.image_placeholder_color)))
                    .into(libraryImageViewHolder.libraryImageView);
        }
    }

    @Override
    public int getItemCount() {
        // With fewer than ten images the count is the list size, for example 4 images gives 4
        // cells. With ten or more it is 11 (ten thumbnails plus view-more), for example 25 images
        // gives 11 cells.
        if (maximumImages > libraryImageList.size()) {
            return libraryImageList.size();
        } else {
            return maximumImages + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class LibraryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView libraryImageView;

        public LibraryImageViewHolder(@NonNull View itemView) {
            super(itemView);

            libraryImageView = itemView.findViewById(R.id.gallery_image_view);
            // Only the image view is made clickable, not the whole row.
            libraryImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
            // before the next layout.
            itemClickListener.imageClickListener(getAdapterPosition());
        }
    }

    class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.viewMoreClickListener();
        }
    }

    public interface ItemClickListener {
        void imageClickListener(int position);

        void viewMoreClickListener();
    }
}
