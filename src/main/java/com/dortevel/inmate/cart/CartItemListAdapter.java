/*
 * Binds cart items into rows showing the title, a dollar-prefixed price, a type label and a
 * Glide-loaded thumbnail with a placeholder picked by type. Product types are the string codes "1"
 * to "5", and codes "3" and "4" share the picture card label and placeholder. Save and delete taps
 * are routed by view id to the ItemClickListener with the row's adapter position, which the
 * listener resolves against its own list.
 */
package com.dortevel.inmate.cart;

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
import com.dortevel.inmate.bean.CartItem;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class CartItemListAdapter extends RecyclerView.Adapter<CartItemListAdapter.ViewHolder> {
    /**
     * Holds the list given to setCartItemArrayList by reference, not a copy; it starts empty so
     * the count is 0 before any data arrives.
     */
    private ArrayList<CartItem> cartItemArrayList;
    private ItemClickListener itemClickListener;

    CartItemListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        cartItemArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItem cartItem = cartItemArrayList.get(position);
        // Resets the background on every bind because holders are recycled between rows.
        holder.cartItemImageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        holder.cartItemNameTextView.setText(cartItem.getProductTitle());
        holder.productAmountTextView.setText("$" + cartItem.getPrice());
        holder.setProductType(cartItem.getProductType());
        holder.setProductThumbnail(cartItem.getProductType(), cartItem.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return cartItemArrayList.size();
    }

    public void setCartItemArrayList(ArrayList<CartItem> cartItemArrayList) {
        this.cartItemArrayList = cartItemArrayList;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public ArrayList<CartItem> getCartItemsArrayList() {
        return cartItemArrayList;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cartItemImageView;
        TextView cartItemNameTextView;
        TextView productAmountTextView;
        TextView cartItemType;

        public ViewHolder(View itemView) {
            super(itemView);
            cartItemImageView = itemView.findViewById(R.id.cart_item_image_view);
            cartItemNameTextView = itemView.findViewById(R.id.cart_item_name);
            productAmountTextView = itemView.findViewById(R.id.product_value);
            cartItemType = itemView.findViewById(R.id.cart_item_type);

            itemView.findViewById(R.id.save_item_heading).setOnClickListener(this);
            itemView.findViewById(R.id.save_items_icon).setOnClickListener(this);
            itemView.findViewById(R.id.delete_image_view).setOnClickListener(this);

        }

        /**
         * Any code outside "1" to "5" leaves the label as it was, and a null code throws
         * NullPointerException from the string switch.
         */
        public void setProductType(String productType) {
            switch (productType)
            {
                case "1":
                    cartItemType.setText(cartItemType.getContext().getString(R.string.postcard));
                    break;
                case "2":
                    cartItemType.setText(cartItemType.getContext().getString(R.string.picture_letter));
                    break;
                case "3":
                    cartItemType.setText(cartItemType.getContext().getString(R.string.picture_card));
                    break;
                case "4":
                    cartItemType.setText(cartItemType.getContext().getString(R.string.picture_card));
                    break;
                case "5":
                    cartItemType.setText(cartItemType.getContext().getString(R.string.photo_print_title));
                    break;

            }
        }

        public void setProductThumbnail(String productType, String cartItemThumbnail) {
            // unknown product types fall back to the postcard placeholder
            int placeHolder = R.drawable.postcard_placeholder;
            switch (productType)
            {
                case "1":
                    placeHolder = R.drawable.postcard_placeholder;
                    break;
                case "2":
                    placeHolder = R.drawable.letter_placeholder;
                    break;
                case "3":
                    placeHolder = R.drawable.picture_card_placeholder;
                    break;
                case "4":
                    placeHolder = R.drawable.picture_card_placeholder;
                    break;
                case "5":
                    placeHolder = R.drawable.photo_print_placeholder;
                    break;

            }
            // Glide shows the placeholder while the thumbnail loads into this row's image view.
            GlideApp.with(cartItemImageView.getContext())
                    .load(cartItemThumbnail)
                    .placeholder(placeHolder)
                    .into(cartItemImageView);
        }

        @Override
        public void onClick(View view) {
            // The save heading and the save icon trigger the same action.
            switch (view.getId()) {
                case R.id.save_item_heading:
                case R.id.save_items_icon:
                    // getAdapterPosition is read at click time, so it reflects rows that moved
                    // since binding.
                    itemClickListener.onSaveItemClicked(getAdapterPosition());
                    break;
                case R.id.delete_image_view:
                    itemClickListener.onDeleteItemClicked(getAdapterPosition());
                    break;
            }
        }
    }
    /**
     * Implemented by the cart activity, which maps each position to its own item list.
     */
    public interface ItemClickListener {
        void onSaveItemClicked(int position);

        void onDeleteItemClicked(int position);
    }

}
