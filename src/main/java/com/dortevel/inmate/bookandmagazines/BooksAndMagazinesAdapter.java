/*
 * Binds a list of recommended books to RecyclerView rows. Each row shows an image loaded through
 * Glide behind a color placeholder, the book name, type and price, a fixed category label and a
 * fixed rating. The adapter holds the list reference it is given, so a new list only shows after
 * updateList. Row taps are forwarded by adapter position to the OnItemClickListener passed to the
 * constructor.
 */
package com.dortevel.inmate.bookandmagazines;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.RecommendedBookList;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class BooksAndMagazinesAdapter extends RecyclerView.Adapter<BooksAndMagazinesAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private ArrayList<RecommendedBookList> booksAndMagazinesList;

    /**
     * Receives the adapter position of a tapped row, which can be RecyclerView.NO_POSITION while
     * the row has no current position.
     */
    public interface OnItemClickListener {
        public void onItemClicked(int position);
    }

    public BooksAndMagazinesAdapter(OnItemClickListener onItemClickListener, ArrayList<RecommendedBookList> booksAndMagazinesList) {
        this.onItemClickListener = onItemClickListener;
        this.booksAndMagazinesList = booksAndMagazinesList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_books_magazines_listitems, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BooksAndMagazinesAdapter.ViewHolder holder, int position) {
        // Glide shows the placeholder color until the small image arrives, and loading into a
        // recycled ImageView replaces any earlier request bound to it.
        GlideApp.with((Context) (holder.itemImageView.getContext())).load(booksAndMagazinesList.get(position).getSmallImage())
                .placeholder(new ColorDrawable(ContextCompat.getColor(holder.itemImageView.getContext(), R.color.image_placeholder_color)))
                .into(holder.itemImageView);
        // The name goes into the view called author name and the type into the view called item
        // name; the category label and the 3.0 rating are the same for every row.
        holder.authorNameTextView.setText(booksAndMagazinesList.get(position).getBookName());
        holder.itemNameTextView.setText(booksAndMagazinesList.get(position).getBookType());
        holder.itemTypeTextView.setText("Books & Magazines");
        holder.priceTextView.setText(booksAndMagazinesList.get(position).getPrice());
        holder.ratingBar.setRating(3.0f);

    }

    @Override
    public int getItemCount() {
        return booksAndMagazinesList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only has to set values.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView itemTypeTextView;
        private TextView authorNameTextView;
        private TextView priceTextView;
        private TextView itemNameTextView;
        private RatingBar ratingBar;
        private ImageView itemImageView;
        private ConstraintLayout itemClick;

        public ViewHolder(@NonNull View view) {
            super(view);
            itemTypeTextView = (TextView) view.findViewById(R.id.item_type_text_view);
            authorNameTextView = (TextView) view.findViewById(R.id.author_name_text_view);
            priceTextView = (TextView) view.findViewById(R.id.dollor_text_view);
            itemNameTextView = (TextView) view.findViewById(R.id.item_name_text_view);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            itemImageView = (ImageView) view.findViewById(R.id.item_image_view);
            itemClick = (ConstraintLayout) view.findViewById(R.id.item_click);
            // Only the container with id item_click listens for taps, so that container is the
            // row's click area.
            itemClick.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, not stored at bind time, so it reflects inserts or
            // removals made since the row was bound.
            onItemClickListener.onItemClicked(getAdapterPosition());
        }
    }

    /**
     * Swaps in the new list reference and redraws every row, with no per-item diffing.
     */
    public void updateList(ArrayList<RecommendedBookList> booksAndMagazinesList) {
        this.booksAndMagazinesList = booksAndMagazinesList;
        notifyDataSetChanged();
    }

    /**
     * Returning the position gives every position its own view type, so holders are pooled per
     * position and a row built for one position is never reused at another, even though every type
     * inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
