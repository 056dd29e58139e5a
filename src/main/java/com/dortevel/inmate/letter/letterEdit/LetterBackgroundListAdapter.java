/*
 * Shows a selectable strip of letter backgrounds. Position 0 is a blank template, and each later
 * position n shows image n-1, loaded from its URL with GlideApp. Both holder types share one
 * selectedPosition. A tap stores the tapped position, rebinds every row so that only the selected
 * one shows the overlay, and reports the position to the listener. setClickEnabled can block taps.
 * The strip stays empty until setBackgroundImagesList supplies at least one image, and the blank
 * entry is then added in front.
 */
package com.dortevel.inmate.letter.letterEdit;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LetterBackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the blank template at position 0. Apart from its layout id, it behaves the same
     * as the image holder.
     */
    class LetterBlankBackgroundListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backgroundImageView;

        public LetterBlankBackgroundListItemViewHolder(@NonNull View itemView) {
            super(itemView);

            backgroundImageView = itemView.findViewById(R.id.blank_template_view);
            backgroundImageView.setOnClickListener(this);
        }

        /**
         * The selection overlay is drawn as the view background. Clearing it to null is needed
         * because holders are rebound.
         */
        void bindView(int position) {
            if (selectedPosition == position) {
                backgroundImageView.setBackground(InmateApplication.getInstance().getDrawable(R.drawable.postcard_layout_selected_overlay));
            } else {
                backgroundImageView.setBackground(null);
            }
        }

        @Override
        public void onClick(View view) {
            if (clickEnabled) {
                // The listener receives the adapter position, so 0 means the blank template and n
                // means image n-1.
                selectedPosition = getAdapterPosition();

                // Rebinding all rows is what removes the overlay from the previously selected row.
                notifyDataSetChanged();

                letterBackgroundChangeListener.onLayoutBackgroundChanged(selectedPosition);
            }
        }
    }

    class LetterBackgroundListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backgroundImageView;

        public LetterBackgroundListItemViewHolder(@NonNull View itemView) {
            super(itemView);

            backgroundImageView = itemView.findViewById(R.id.background_image_view);
            backgroundImageView.setOnClickListener(this);
        }

        /**
         * Compares the adapter position, not the list index, with selectedPosition.
         */
        void bindView(int position) {
            if (selectedPosition == position) {
                backgroundImageView.setBackground(InmateApplication.getInstance().getDrawable(R.drawable.postcard_layout_selected_overlay));
            } else {
                backgroundImageView.setBackground(null);
            }
        }

        @Override
        public void onClick(View view) {
            if (clickEnabled) {
                selectedPosition = getAdapterPosition();

                notifyDataSetChanged();

                letterBackgroundChangeListener.onLayoutBackgroundChanged(selectedPosition);
            }
        }
    }

    private ArrayList<LetterBackgroundImage> letterBackgroundImages;
    /**
     * Holds an adapter position, with 0 meaning the blank template. Its starting value comes from
     * the constructor.
     */
    private int selectedPosition;
    private LetterBackgroundChangeListener letterBackgroundChangeListener;
    /**
     * When false, taps on either holder type are ignored and the selection stays as it is.
     */
    private boolean clickEnabled = true;

    LetterBackgroundListAdapter(LetterBackgroundChangeListener letterBackgroundChangeListener, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.letterBackgroundChangeListener = letterBackgroundChangeListener;
        letterBackgroundImages = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // View type 0 gets the blank layout and any other type gets the image layout. Because
        // getItemViewType returns the position, each row has its own view type, and holders are
        // recycled only for the same position.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.letter_blank_template, parent, false);
            viewHolder = new LetterBlankBackgroundListItemViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.letter_background_list_item, parent, false);
            viewHolder = new LetterBackgroundListItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LetterBackgroundListItemViewHolder) {
            // Subtracts 1 to skip the blank entry. For example, adapter position 1 maps to
            // images.get(0).
            LetterBackgroundImage letterBackgroundImage = letterBackgroundImages.get(position - 1);

            LetterBackgroundListItemViewHolder backgroundListItemViewHolder = (LetterBackgroundListItemViewHolder) holder;

            backgroundListItemViewHolder.bindView(position);

            // A solid placeholder colour fills the row until the image has loaded.
            GlideApp.with(backgroundListItemViewHolder.backgroundImageView.getContext())
                    .load(letterBackgroundImage.getImageUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(backgroundListItemViewHolder.backgroundImageView.getContext(), R.color.image_placeholder_color)))
                    .into(backgroundListItemViewHolder.backgroundImageView);
        } else {
            LetterBlankBackgroundListItemViewHolder blankBackgroundListItemViewHolder = (LetterBlankBackgroundListItemViewHolder) holder;

            blankBackgroundListItemViewHolder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        // With no images the count is 0, which hides the blank template too. Otherwise one extra
        // row is added, so 5 images give 6 rows.
        if (letterBackgroundImages.size() == 0) {
            return 0;
        } else {
            return letterBackgroundImages.size() + 1;
        }
    }

    public void setBackgroundImagesList(ArrayList<LetterBackgroundImage> letterBackgroundImages) {
        // Keeps the passed list itself and rebinds everything. selectedPosition is not reset.
        this.letterBackgroundImages = letterBackgroundImages;

        notifyDataSetChanged();
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes onCreateViewHolder pick the blank layout only for row 0.
        return position;
    }

    public interface LetterBackgroundChangeListener {
        void onLayoutBackgroundChanged(int position);
    }
}
