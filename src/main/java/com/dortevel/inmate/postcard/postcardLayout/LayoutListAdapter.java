/*
 * Supplies a fixed list of four postcard back-layout thumbnails, and each position is its own view
 * type. Because of that, onCreateViewHolder picks the thumbnail once per holder. The
 * selectedPosition field decides which row gets the overlay background in onBindViewHolder. A tap
 * on a different row moves that mark, rebinds every row and reports the new index to the listener.
 */
package com.dortevel.inmate.postcard.postcardLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.main.InmateApplication;

public class LayoutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PostcardBackLayoutSelectionListener listener;
    private int selectedPosition = 0;

    public LayoutListAdapter(PostcardBackLayoutSelectionListener listener, int selectedPosition) {
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.postcard_layout_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        // The view type equals the position, so the image choice is positional: 0 shows
        // thumbnail_3, 1 shows thumbnail_2, 2 shows thumbnail_1 and 3 shows thumbnail_4.
        switch (viewType) {
            case 0: {
                viewHolder.setLayoutImage(R.drawable.postcard_back_layout_thumbnail_3);
                break;
            }

            case 1: {
                viewHolder.setLayoutImage(R.drawable.postcard_back_layout_thumbnail_2);
                break;
            }

            case 2: {
                viewHolder.setLayoutImage(R.drawable.postcard_back_layout_thumbnail_1);
                break;
            }

            case 3: {
                viewHolder.setLayoutImage(R.drawable.postcard_back_layout_thumbnail_4);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        if (selectedPosition == position) {
            viewHolder.layoutImageView.setBackground(InmateApplication.getInstance().getDrawable(R.drawable.postcard_layout_selected_overlay));
        } else {
            // Clearing is needed because rebinding after a selection change must remove the
            // overlay from the previously selected row.
            viewHolder.layoutImageView.setBackground(null);
        }
    }

    /**
     * Maps a layout position to a character count: 1 gives 350, 2 gives 300 and 3 gives 275.
     * Position 0 and any other value give 0.
     */
    private int getCharacterLimit(int position) {

        switch (position) {
            case 0: {
                return 0;
            }

            case 1: {
                return 350;
            }

            case 2: {
                return 300;
            }

            case 3: {
                return 275;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // This count must match the four cases handled in onCreateViewHolder.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public interface PostcardBackLayoutSelectionListener {
        void onLayoutSelected(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView layoutImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutImageView = itemView.findViewById(R.id.layout_image_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the row that is already selected are ignored. So are taps on a holder that
            // no longer has an adapter position (NO_POSITION).
            if (selectedPosition != getAdapterPosition() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                selectedPosition = getAdapterPosition();
                // Rebinding every row clears the old overlay and draws the new one.
                notifyDataSetChanged();

                // The listener is told only after selectedPosition has been updated, so it
                // receives the new index.
                listener.onLayoutSelected(selectedPosition);
            }
        }

        public void setLayoutImage(int drawableId) {
            layoutImageView.setImageResource(drawableId);
        }
    }

}
