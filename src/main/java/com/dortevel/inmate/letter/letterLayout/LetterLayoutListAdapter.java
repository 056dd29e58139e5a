/*
 * Shows a row or grid of letter layout thumbnails, marks one as selected and reports taps to a
 * listener. The hosting screen creates it with a starting selection and later hands it a list
 * through setList. Each bind loads the thumbnail with Glide over a placeholder colour and draws
 * the selection overlay only behind the selected item. A tap stores the new position, redraws
 * every item so the old overlay disappears, then passes the position to the listener.
 */
package com.dortevel.inmate.letter.letterLayout;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LetterLayout;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LetterLayoutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted item, compared against bind positions only; it starts from the
     * host's value and is replaced on every tap.
     */
    private int selectedPosition;
    private LetterLayoutChangeListener letterLayoutChangeListener;
    private ArrayList<LetterLayout> letterLayoutArrayList;

    LetterLayoutListAdapter(LetterLayoutChangeListener listener, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        letterLayoutChangeListener = listener;
        letterLayoutArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_layout_list_item, parent, false);
        return new LetterLayoutListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LetterLayoutListItemViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return letterLayoutArrayList.size();
    }

    /**
     * Keeps the caller's list object itself and redraws everything, so the starting selection
     * shows as soon as items exist.
     */
    public void setList(ArrayList<LetterLayout> letterLayoutArrayList) {
        this.letterLayoutArrayList = letterLayoutArrayList;
        notifyDataSetChanged();
    }

    class LetterLayoutListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView layoutImageView;

        private LetterLayoutListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutImageView = itemView.findViewById(R.id.layout_image_view);
            layoutImageView.setOnClickListener(this);
        }

        void bindView(int position) {
            LetterLayout letterLayout = letterLayoutArrayList.get(position);
            if (selectedPosition == position) {
                layoutImageView.setBackground(InmateApplication.getInstance().getDrawable(R.drawable.postcard_layout_selected_overlay));
            } else {
                layoutImageView.setBackground(null);
            }
            GlideApp.with(layoutImageView.getContext())
                    .load(letterLayout.getThumbnailUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(layoutImageView.getContext(), R.color.image_placeholder_color)))
                    .into(layoutImageView);
        }

        @Override
        public void onClick(View view) {
            // A full redraw is needed because both the previously selected item and the new one
            // change their overlay; the listener runs after the adapter has already recorded the
            // new position.
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            letterLayoutChangeListener.onLayoutChanged(selectedPosition);
        }
    }

    interface LetterLayoutChangeListener {
        void onLayoutChanged(int selectedLayoutPosition);
    }
}
