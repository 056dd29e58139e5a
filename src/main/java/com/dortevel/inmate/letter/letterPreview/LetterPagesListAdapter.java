/*
 * Shows a letter's pages as a thumbnail strip with one page highlighted. It has a single view type
 * and no add-page tile. A tap on another thumbnail moves the highlight and reports the page index
 * through OnPageClickListener.
 */
package com.dortevel.inmate.letter.letterPreview;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LetterPagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int selectedPosition = 0;
    /**
     * The caller's list object, shared with the caller and not copied.
     */
    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;
    private OnPageClickListener listener;

    /**
     * The starting selection comes from the caller, so a restored page is highlighted from the
     * first draw.
     */
    LetterPagesListAdapter(int selectedPosition, ArrayList<LetterTemplateData> letterTemplateDataArrayList, OnPageClickListener listener) {
        this.selectedPosition = selectedPosition;
        this.letterTemplateDataArrayList = letterTemplateDataArrayList;
        this.listener = listener;
    }

    interface OnPageClickListener {
        void onPageClicked(int selectedPageNumber);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.letter_page_list_page_item, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PageViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        // One item per page, with no extra tile.
        return letterTemplateDataArrayList.size();
    }

    class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView pageThumbnail;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            pageThumbnail = itemView.findViewById(R.id.page_thumbnail_holder);
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {
            GlideApp.with(pageThumbnail.getContext()).load(letterTemplateDataArrayList
                    .get(position).getThumbnailUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(pageThumbnail.getContext(), R.color.image_placeholder_color))).into(pageThumbnail);
            // The background overlay marks whether this thumbnail is the selected page.
            if (selectedPosition == position)
                pageThumbnail.setBackground(pageThumbnail.getContext().getDrawable(R.drawable.letter_page_selected_overlay));
            else
                pageThumbnail.setBackground(pageThumbnail.getContext().getDrawable(R.drawable.letter_page_unselected_overlay));
        }

        @Override
        public void onClick(View v) {
            // A tap on the page that is already selected is ignored. Otherwise a full refresh
            // repaints both the old and the new highlight.
            if (selectedPosition != getAdapterPosition()) {
                selectedPosition = getAdapterPosition();
                listener.onPageClicked(getAdapterPosition());
                notifyDataSetChanged();
            }
        }
    }
}
