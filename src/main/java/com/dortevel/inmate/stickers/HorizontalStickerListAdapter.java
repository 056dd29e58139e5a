/*
 * Feeds the sheet's horizontal RecyclerView with at most ten sticker thumbnails, loaded with
 * Glide, plus a trailing view-more cell once ten or more stickers are held. Each position is its
 * own view type, and type 10 selects the view-more layout, so the holder class depends on the
 * position alone. Sticker taps report their position to the selection listener, and the view-more
 * tap goes to ViewMoreClickListener. Lists passed to setStickerList are appended, not replaced.
 */
package com.dortevel.inmate.stickers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class HorizontalStickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Sticker> stickerDataArrayList;
    /**
     * Starts as the position passed in and is overwritten with the tapped sticker's parsed id.
     */
    private int selectedId = 0;
    private PostcardBackLayoutSelectionListener postcardBackLayoutSelectionListener;
    /**
     * Cap on sticker cells; it is also the position and view type of the view-more cell.
     */
    private int maximumImages = 10;
    private ViewMoreClickListener viewMoreClickListener;

    HorizontalStickerListAdapter(PostcardBackLayoutSelectionListener postcardBackLayoutSelectionListener, int selectedPosition, ViewMoreClickListener viewMoreClickListener) {
        this.postcardBackLayoutSelectionListener = postcardBackLayoutSelectionListener;
        this.viewMoreClickListener = viewMoreClickListener;
        selectedId = selectedPosition;
        stickerDataArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only position 10 yields this type, because getItemViewType returns the position.
        if (viewType == maximumImages) {
            // Inflate the custom layout
            View stickerView = inflater.inflate(R.layout.sticker_view_more_item, parent, false);

            // Return a new holder instance
            return new ViewMoreViewHolder(stickerView);
        } else {
            // Inflate the custom layout
            View stickerView = inflater.inflate(R.layout.bottom_sheet_sticker_list_item, parent, false);

            // Return a new holder instance
            return new StickerViewHolder(stickerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The view-more cell at position 10 has nothing to bind.
        if (position < maximumImages) {
            StickerViewHolder holder = (StickerViewHolder) viewHolder;
            GlideApp.with(holder.stickerImageView.getContext())
                    .load(stickerDataArrayList.get(position).getStickerImageUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(holder.stickerImageView.getContext(), R.color.image_placeholder_color)))
                    .into(holder.stickerImageView);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 7 stickers give 7 cells; 10 or 25 give 11, the ten thumbnails plus the
        // view-more cell at index 10.
        if (maximumImages > stickerDataArrayList.size()) {
            return stickerDataArrayList.size();
        } else {
            return maximumImages + 1;
        }
    }

    public void setStickerList(ArrayList<Sticker> stickerDataListResponse) {
        stickerDataArrayList.addAll(stickerDataListResponse);
        // Full refresh after appending; stickers beyond the tenth add no cells.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the position as the type, no holder is reused at another position, so the view-more
        // layout stays at index 10.
        return position;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView stickerImageView;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImageView = itemView.findViewById(R.id.layout_image_view);
            stickerImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Throws NumberFormatException if a sticker id is not numeric. A tap during a
            // re-layout has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            selectedId = Integer.parseInt(stickerDataArrayList.get(getAdapterPosition()).getStickerId());
            postcardBackLayoutSelectionListener.onLayoutSelected(getAdapterPosition());
            // Rebinds every cell after recording the new selection.
            notifyDataSetChanged();
        }
    }

    public interface PostcardBackLayoutSelectionListener {
        void onLayoutSelected(int position);
    }

    class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // No position is passed, because this cell stands for the whole list.
            viewMoreClickListener.itemClickListener();
        }
    }

    public interface ViewMoreClickListener {
        void itemClickListener();
    }
}
