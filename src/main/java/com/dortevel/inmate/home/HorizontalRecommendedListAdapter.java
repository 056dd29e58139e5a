/*
 * Shows recommended books in a horizontal RecyclerView. Each row has a small cover image, the book
 * name and the price. A tap on a row reports its adapter position to the listener given to the
 * constructor, which maps that position back into its own copy of the list.
 */
package com.dortevel.inmate.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.RecommendedBookList;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class HorizontalRecommendedListAdapter extends RecyclerView.Adapter<HorizontalRecommendedListAdapter.ViewHolder> {

    private ArrayList<RecommendedBookList> recommendedBookListArrayList;
    /**
     * Receives row taps. The adapter calls it without a null check, so callers must pass one.
     */
    private BookItemClickListener bookItemClickListener;

    public HorizontalRecommendedListAdapter(BookItemClickListener bookItemClickListener, ArrayList<RecommendedBookList> recommendedBookList) {
        this.bookItemClickListener = bookItemClickListener;
        this.recommendedBookListArrayList = recommendedBookList;
    }

    @NonNull
    @Override
    public HorizontalRecommendedListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recommended_item, parent, false);
        return new HorizontalRecommendedListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalRecommendedListAdapter.ViewHolder holder, int position) {
        // The position indexes the list directly because getItemCount returns its full size.
        RecommendedBookList recommendedBookList = recommendedBookListArrayList.get(position);

        // The grey placeholder covers the cover while it loads and hides the previous book's image
        // on a recycled row.
        GlideApp.with(holder.recommendedImageView.getContext())
                .load(recommendedBookList.getSmallImage())
                .placeholder(new ColorDrawable(Color.parseColor("#cbcbcb")))
                .into(holder.recommendedImageView);
        holder.bookTitleLabel.setText(recommendedBookList.getBookName());
        holder.priceTextView.setText(recommendedBookList.getPrice());

    }

    @Override
    public int getItemCount() {
        return recommendedBookListArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView recommendedImageView;
        TextView bookTitleLabel, priceTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendedImageView = itemView.findViewById(R.id.recommended_image_view);
            bookTitleLabel = itemView.findViewById(R.id.book_title_label);
            priceTextView = itemView.findViewById(R.id.price_text_view);
            // The whole row is clickable, not just the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed and
            // the layout has not yet run, and that value is passed on as it is.
            bookItemClickListener.onBookItemClicked(getAdapterPosition());
        }
    }

    /**
     * Only the position is reported, so the implementer looks up the book in the list it gave the
     * adapter.
     */
    public interface BookItemClickListener {
        void onBookItemClicked(int position);
    }
}
