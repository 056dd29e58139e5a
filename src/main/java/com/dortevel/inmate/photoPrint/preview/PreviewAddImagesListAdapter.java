/*
 * Shows the images picked for printing as thumbnails in a horizontal list and reports taps back to
 * the host through PhotoPrintImagesSelectionListener. Each row loads the cropped image URL when
 * one exists, else the original, with a placeholder colour while loading. A tap goes from the
 * holder's onClick to onPageSelect, which stores the index, tells the listener and rebinds that
 * row. The constructor keeps the host's list by reference, so item count and every bind read that
 * same list.
 */
package com.dortevel.inmate.photoPrint.preview;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class PreviewAddImagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // int variables
    private int selectedPosition = 0;

    // Activity variable
    private PhotoPrintImagesSelectionListener listener;

    // Collection variables
    private ArrayList<PhotoPrintSelectedImagesList> printPhoteSelectedImagesArrayList;

    PreviewAddImagesListAdapter(PhotoPrintImagesSelectionListener listener, ArrayList<PhotoPrintSelectedImagesList> printPhoteSelectedImagesArrayList){
        this.printPhoteSelectedImagesArrayList = printPhoteSelectedImagesArrayList;
        this.listener = listener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_print_photo_selected_items_preview, parent, false);
        return new ImageThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageThumbnailViewHolder imageThumbnailViewHolder = (ImageThumbnailViewHolder) holder;
        // Visibility is set on every bind because a recycled row keeps whatever visibility it had
        // before.
        imageThumbnailViewHolder.addImageTextView.setVisibility(View.GONE);
        imageThumbnailViewHolder.imageThumbnail.setVisibility(View.VISIBLE);
        imageThumbnailViewHolder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return  printPhoteSelectedImagesArrayList.size();
    }


    /**
     * Ignores negative positions such as RecyclerView.NO_POSITION (-1), which getAdapterPosition
     * returns for a holder that is no longer bound. Otherwise it stores the index, forwards it to
     * the host and rebinds only that row.
     */
    public void onPageSelect(int position) {
        if( position >= 0) {
            selectedPosition = position;
            listener.onPageSelect(selectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    class ImageThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageThumbnail;
        private TextView addImageTextView;
        public ImageThumbnailViewHolder(@NonNull View view) {
            super(view);
            imageThumbnail = view.findViewById(R.id.photo_print_selected_thumbnail);
            addImageTextView = view.findViewById(R.id.photo_print_text_view);
            view.setOnClickListener(this);
        }
        void bindView(int position) {

            // A null crop URL means no cropped version exists, so the original URL is loaded; both
            // branches use the same placeholder colour.
            if(printPhoteSelectedImagesArrayList.get(position).getCropImageUrl() == null) {

                // set uncrop image
                GlideApp.with(imageThumbnail.getContext()).load(printPhoteSelectedImagesArrayList.get(position).getImageUrl()).
                        placeholder(new ColorDrawable(ContextCompat.getColor(imageThumbnail.getContext(), R.color.image_placeholder_color))).into(imageThumbnail);
            } else {
                // set crop image

                GlideApp.with(imageThumbnail.getContext()).load(printPhoteSelectedImagesArrayList.get(position).getCropImageUrl()).
                        placeholder(new ColorDrawable(ContextCompat.getColor(imageThumbnail.getContext(), R.color.image_placeholder_color))).into(imageThumbnail);
            }
        }

        @Override
        public void onClick(View view) {
            onPageSelect(getAdapterPosition());
        }
    }
    /**
     * Implemented by the host to react to a thumbnail tap with the tapped item's index.
     */
    interface PhotoPrintImagesSelectionListener{
        void onPageSelect(int position);
    }
}
