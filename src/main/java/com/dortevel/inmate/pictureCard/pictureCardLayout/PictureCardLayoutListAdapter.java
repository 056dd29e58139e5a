/*
 * Shows picture card layout thumbnails in a RecyclerView and tracks one selected position. Each
 * row loads its thumbnail with Glide and is highlighted when its position matches
 * selectedPosition. A click moves the selection, redraws all rows so only one is highlighted, then
 * reports the new position to the listener given at construction.
 */
package com.dortevel.inmate.pictureCard.pictureCardLayout;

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
import com.dortevel.inmate.bean.PictureCardLayout;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class PictureCardLayoutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PictureCardLayout> pictureCardLayoutArrayList;
    /**
     * Index of the highlighted row, starting from the constructor value; a value outside the list
     * simply highlights no row.
     */
    private int selectedPosition;
    private PictureCardLayoutChangeListener pictureCardLayoutChangeListener;

    /**
     * Receives the new selected index after each accepted tap.
     */
    interface PictureCardLayoutChangeListener {
        void onLayoutChanged(int selectedPosition);
    }

    PictureCardLayoutListAdapter(PictureCardLayoutChangeListener pictureCardLayoutChangeListener, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.pictureCardLayoutChangeListener = pictureCardLayoutChangeListener;
        // The list starts empty, so getItemCount returns 0 until setList supplies data.
        pictureCardLayoutArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_card_layout_list_item, parent, false);
        return new PictureCardLayoutListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PictureCardLayoutListItemViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return pictureCardLayoutArrayList.size();
    }

    class PictureCardLayoutListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView layoutImageView;
        TextView layoutHeadingTextView;

        public PictureCardLayoutListItemViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutImageView = itemView.findViewById(R.id.layout_image_view);
            layoutHeadingTextView = itemView.findViewById(R.id.layout_text_view);

            itemView.setOnClickListener(this);
        }

        void bindView(int position){

            String url = pictureCardLayoutArrayList.get(position).getThumbnail();
            if(selectedPosition == position){

                // Only the row equal to selectedPosition gets the overlay; every other row has its
                // background reset to null, which matters because recycled views may still carry
                // the overlay.
                layoutImageView.setBackground(InmateApplication.getInstance().getDrawable(R.drawable.postcard_layout_selected_overlay));
            }else{
                layoutImageView.setBackground(null);
            }
            // Glide is given the application context, so the load is not tied to the hosting
            // screen's lifecycle; the placeholder color shows until the image arrives.
            GlideApp.with(layoutImageView.getContext().getApplicationContext())
                    .load(url)
                    .placeholder(new ColorDrawable(ContextCompat.getColor(layoutImageView.getContext(), R.color.image_placeholder_color)))
                    .into(layoutImageView);

            // Headings are fixed by position, not taken from the list item: 0 is Double-Sided, 1
            // is Single-Sided, and no other position gets text set here.
            switch (position){
                case 0:
                    layoutHeadingTextView.setText("Double-Sided");
                    break;
                case 1:
                    layoutHeadingTextView.setText("Single-Sided");
                    break;
            }

        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can be NO_POSITION (-1) during a pending layout, and such a tap
            // is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = position;
            // Rebinding every row removes the highlight from the previously selected row as well
            // as adding it to the new one.
            notifyDataSetChanged();

            pictureCardLayoutChangeListener.onLayoutChanged(selectedPosition);
        }
    }

    public void setList(ArrayList<PictureCardLayout> pictureCardLayoutArrayList){
        // The adapter keeps the caller's list itself rather than a copy.
        this.pictureCardLayoutArrayList = pictureCardLayoutArrayList;
        notifyDataSetChanged();
    }
}
