/*
 * Lists the products in one order inside an order card, showing each product's title, ID, a type
 * label and a thumbnail with a type-specific placeholder. The card's holder supplies the list
 * through setproductArrayList and acts as ClickListener, so a tap on any product row is reported
 * as a tap on the whole order.
 */
package com.dortevel.inmate.order;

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
import com.dortevel.inmate.bean.ProductItem;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

/**
 * This adapter is used to show list of products which are included in an order
 */

public class OrderProductListAdapter extends RecyclerView.Adapter<OrderProductListAdapter.ViewHolder> {

    /**
     * Starts empty so the adapter reports no rows until setproductArrayList is called.
     */
    private ArrayList<ProductItem> productArrayList = new ArrayList<>();
    private ClickListener clickListener;

    interface ClickListener {
        void onOrderClick();
    }

    public OrderProductListAdapter(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public OrderProductListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_product_item, parent, false);
        return new OrderProductListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductListAdapter.ViewHolder holder, int position) {
        ProductItem productItem = productArrayList.get(position);
        // Clears any background left on a recycled holder before the thumbnail loads.
        holder.productItemImageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        holder.productItemNameTextView.setText(productItem.getProductTitle());
        holder.productItemIdTextView.setText(productItem.getProductId());
        // productType must not be null, because a switch on a null String throws
        // NullPointerException in both setters.
        holder.setProductType(productItem.getProductType());
        holder.setProductThumbnail(productItem.getProductType(), productItem.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    /**
     * Holds the caller's list by reference and redraws all rows.
     */
    public void setproductArrayList(ArrayList<ProductItem> productArrayList) {
        this.productArrayList = productArrayList;
        notifyDataSetChanged();
    }

    /**
     * Nested class to initialize the view
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView productItemImageView;
        TextView productItemNameTextView;
        TextView productItemIdTextView;
        TextView productItemTypeTextView;

        public ViewHolder(View view) {
            super(view);
            productItemImageView = view.findViewById(R.id.order_item_image_view);
            productItemNameTextView = view.findViewById(R.id.order_item_name);
            productItemIdTextView = view.findViewById(R.id.item_id);
            productItemTypeTextView = view.findViewById(R.id.order_item_type);

            view.setOnClickListener(this);
        }

        /**
         * Maps type codes to labels: 1 postcard, 2 picture letter, 3 and 4 picture card, 5 photo
         * print; any other code leaves the text unchanged.
         */
        public void setProductType(String productType) {
            switch (productType) {
                case "1":
                    productItemTypeTextView.setText(productItemTypeTextView.getContext().getString(R.string.postcard));
                    break;

                case "2":
                    productItemTypeTextView.setText(productItemTypeTextView.getContext().getString(R.string.picture_letter));
                    break;

                case "3":
                case "4":
                    productItemTypeTextView.setText(productItemTypeTextView.getContext().getString(R.string.picture_card));
                    break;

                case "5":
                    productItemTypeTextView.setText(productItemTypeTextView.getContext().getString(R.string.photo_print_title));
                    break;
            }
        }

        public void setProductThumbnail(String productType, String thumbnailUrl) {
            // Postcard is the default, used for type 1 and any unknown code; for example, type 4
            // falls through to case 3's picture card placeholder.
            int placeHolder = R.drawable.postcard_placeholder;
            switch (productType) {
                case "2":
                    placeHolder = R.drawable.letter_placeholder;
                    break;

                case "3":
                case "4":
                    placeHolder = R.drawable.picture_card_placeholder;
                    break;

                case "5":
                    placeHolder = R.drawable.photo_print_placeholder;
                    break;
            }

            // Glide loads the URL asynchronously into the view and shows the placeholder until the
            // image arrives.
            GlideApp.with(productItemImageView.getContext())
                    .load(thumbnailUrl)
                    .placeholder(placeHolder)
                    .into(productItemImageView);
        }

        @Override
        public void onClick(View view) {
            // Every product row forwards its tap without its own position, so the listener can
            // only identify the order, not the product.
            clickListener.onOrderClick();
        }
    }
}
