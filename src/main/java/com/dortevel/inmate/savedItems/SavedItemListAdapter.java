/*
 * Binds a list of SavedItem objects to rows of the saved item layout, each showing a thumbnail,
 * name, last-updated date and a type label picked from the item's type code. Its ViewHolder
 * registers itself as the click listener for four row views and forwards edit, move-to-cart and
 * delete clicks to ItemClickListener with the row's adapter position. The list is replaced all at
 * once through setSavedItemArrayList, which triggers a full refresh.
 */
package com.dortevel.inmate.savedItems;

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
import com.dortevel.inmate.bean.SavedItem;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

/**
 * This is the adapter class of recycler view of saved item list activity.
 */
public class SavedItemListAdapter extends RecyclerView.Adapter<SavedItemListAdapter.ViewHolder> {

    /**
     * Starts empty and is replaced, not copied, when the activity supplies a new list.
     */
    private ArrayList<SavedItem> savedItemArrayList;
    private ItemClickListener itemClickListener;

    public SavedItemListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // An empty list makes getItemCount return 0 before any data arrives.
        savedItemArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
        /* Inflates the xml layout */
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.saved_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SavedItem savedItem = savedItemArrayList.get(position);
        // Glide clears an earlier request on the same ImageView, so the later load in
        // setProductThumbnail with its type-specific placeholder takes over.
        GlideApp.with(holder.savedItemImageView.getContext())
                .load(savedItem.getSavedItemThumbnail())
                .placeholder(new ColorDrawable(Color.parseColor("#cbcbcb")))
                .into(holder.savedItemImageView);
        holder.savedItemImageView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        holder.savedItemNameTextView.setText(savedItem.getSavedItemName());
        // Converts the server timestamp pattern, with a literal T and Z, into month/day/year for
        // display.
        holder.savedItemLastUpdatedTextView.setText(Utility
                .getFormattedDate(savedItem.getLastUpdated(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM/dd/yyyy"));

        holder.setProductType(savedItem.getSavedItemType());

        holder.setProductThumbnail(savedItem.getSavedItemType(), savedItem.getSavedItemThumbnail());
    }

    @Override
    public int getItemCount() {
        return savedItemArrayList.size();
    }

    /**
     * Sets saved item list to the adapter.
     */
    public void setSavedItemArrayList(ArrayList<SavedItem> savedItemArrayList) {
        // Keeps the caller's list reference, so the activity and adapter share one list and
        // positions line up.
        this.savedItemArrayList = savedItemArrayList;
        notifyDataSetChanged();
    }

    /**
     * Implemented by SavedItemListActivity; every method receives the row's adapter position.
     */
    public interface ItemClickListener {
        void onEditClicked(int position);

        void onMovedToCartClicked(int position);

        void deleteProduct(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView savedItemImageView;
        TextView savedItemNameTextView;
        TextView savedItemLastUpdatedTextView;
        TextView savedItemTypeTextView;


        /**
         * All four clickable views share this holder as listener, and onClick tells them apart by
         * view id.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            savedItemImageView = itemView.findViewById(R.id.saved_item_image_view);
            savedItemNameTextView = itemView.findViewById(R.id.saved_item_name);
            savedItemLastUpdatedTextView = itemView.findViewById(R.id.last_modified_value);
            savedItemTypeTextView = itemView.findViewById(R.id.saved_item_type);
            itemView.findViewById(R.id.edit_button).setOnClickListener(this);
            itemView.findViewById(R.id.edit_icon).setOnClickListener(this);
            itemView.findViewById(R.id.delete_image_view).setOnClickListener(this);
            itemView.findViewById(R.id.move_to_cart_heading).setOnClickListener(this);
        }

        /**
         * Sets product type.
         */
        public void setProductType(String productType) {
            // Codes "3" and "4" share the picture card label; any other code sets no text.
            switch (productType) {
                case "1":
                    savedItemTypeTextView.setText(savedItemTypeTextView.getContext().getString(R.string.postcard));
                    break;
                case "2":
                    savedItemTypeTextView.setText(savedItemTypeTextView.getContext().getString(R.string.picture_letter));
                    break;
                case "3":
                case "4":
                    savedItemTypeTextView.setText(savedItemTypeTextView.getContext().getString(R.string.picture_card));
                    break;
                case "5":
                    savedItemTypeTextView.setText(savedItemTypeTextView.getContext().getString(R.string.photo_print_title));
                    break;
                default:
            }
        }

        /**
         * Sets product thumbnail.
         */
        public void setProductThumbnail(String productType, String thumbnailUrl) {
            int placeholderDrawable;
            // Code "1" and any unknown code fall back to the postcard placeholder.
            switch (productType) {
                case "2":
                    placeholderDrawable = R.drawable.letter_placeholder;
                    break;
                case "3":
                case "4":
                    placeholderDrawable = R.drawable.picture_card_placeholder;
                    break;
                case "5":
                    placeholderDrawable = R.drawable.photo_print_placeholder;
                    break;
                case "1":
                default:
                    placeholderDrawable = R.drawable.postcard_placeholder;
            }
            GlideApp.with(savedItemImageView.getContext())
                    .load(thumbnailUrl)
                    .placeholder(placeholderDrawable)
                    .into(savedItemImageView);
        }

        //        Item view on click method
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The edit button and the edit icon lead to the same edit action.
                case R.id.edit_button:
                case R.id.edit_icon:
                    itemClickListener.onEditClicked(getAdapterPosition());
                    break;
                case R.id.move_to_cart_heading:
                    itemClickListener.onMovedToCartClicked(getAdapterPosition());
                    break;
                case R.id.delete_image_view:
                    itemClickListener.deleteProduct(getAdapterPosition());
                    break;
                default:
            }
        }
    }

}
