/*
 * Binds the shared image list to a grid of square cells, loading each row's thumbnail with Glide
 * over a colour placeholder and reporting taps to the listener by adapter position. The list is
 * held by reference, so rows the owner appends appear once setImageList triggers a full refresh.
 */
package com.dortevel.inmate.imageLibrary;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LibraryImages;
import com.dortevel.inmate.widget.DynamicHeightImageView;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LibraryImageListAdapter extends RecyclerView.Adapter<LibraryImageListAdapter.ViewHolder> {

    private ArrayList<LibraryImages> libraryImagesArrayList;

    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept, not copied; the owner adds pages to it directly.
     */
    public LibraryImageListAdapter(OnItemClickListener onItemClickListener, ArrayList<LibraryImages> categoryList) {

        this.onItemClickListener = onItemClickListener;

        this.libraryImagesArrayList = categoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_list_image_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Loads the thumbnail, and the placeholder colour fills the cell until it arrives.
        GlideApp.with(holder.libraryImageView.getContext())
                .load(libraryImagesArrayList.get(position).getThumbnail())
                .placeholder(new ColorDrawable(ContextCompat.getColor(holder.libraryImageView.getContext(), R.color.image_placeholder_color)))
                .into(holder.libraryImageView);
    }

    @Override
    public int getItemCount() {

        return libraryImagesArrayList.size();
    }

    public void setImageList(ArrayList<LibraryImages> libraryImagesArrayList) {

        ArrayList<LibraryImages> updatedLibraryImagesList = libraryImagesArrayList;

        updatedLibraryImagesList.addAll(libraryImagesArrayList);

        // Rebinds every row from the shared list, including rows that were already shown.
        notifyDataSetChanged();

    }


    @Override
    public int getItemViewType(int position) {

        // Each position is its own view type, so a holder is never reused for a different
        // position.
        return position;

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DynamicHeightImageView libraryImageView;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            libraryImageView = itemView.findViewById(R.id.gallery_item);

            // A ratio of 1.0 makes every cell square, whatever size the image is.
            libraryImageView.setAspectRatio(1.0F);

            libraryImageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be NO_POSITION (-1) while the layout is pending; such taps
            // are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(position);
            }

        }
    }

    /**
     * Implemented by the activity, which maps the position back to its own copy of the list.
     */
    public interface OnItemClickListener {

        void onItemClicked(int position);

    }
}
