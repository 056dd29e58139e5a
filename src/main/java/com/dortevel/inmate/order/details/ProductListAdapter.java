/*
 * Lists the products of an order in a RecyclerView. Each row shows the item id, title and price, a
 * type label, and a thumbnail loaded with Glide behind a placeholder chosen by product type. It
 * also shows the recipient address, which is stored on the item as a JSON string and decoded on
 * every bind. The address section opens and closes from an icon, and its state is written back to
 * the ProductItem so that a recycled row comes back correctly when it is bound again.
 */
package com.dortevel.inmate.order.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.ProductItem;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductItem> productArrayList;

    /**
     * Starts with an empty list so the adapter reports zero rows until setProductArrayList is
     * called.
     */
    ProductListAdapter() {
        productArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_details_product_list_item, viewGroup, false);
        return new ProductItemViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds ProductItemViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ProductItemViewHolder) viewHolder).bindView(position);

    }

    @Override
    public int getItemCount() {
        return productArrayList.size();
    }

    /**
     * Replaces the list reference rather than copying it, and redraws every row since no finer
     * change is known.
     */
    public void setProductArrayList(ArrayList<ProductItem> productArrayList) {
        this.productArrayList = productArrayList;
        notifyDataSetChanged();
    }

    class ProductItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView productIdTextView;
        TextView productTitleTextView;
        TextView productAmountTextView;
        ImageView productImageView;
        TextView productTypeTextView;
        ImageView expandIcon;
        TextView toLabel;
        TextView toAddress;

        public ProductItemViewHolder(@NonNull View itemView) {
            super(itemView);
            productIdTextView = itemView.findViewById(R.id.product_id_text);
            productTitleTextView = itemView.findViewById(R.id.product_title_text);
            productAmountTextView = itemView.findViewById(R.id.product_amount_text);
            productImageView = itemView.findViewById(R.id.product_item_image_view);
            productTypeTextView = itemView.findViewById(R.id.product_type_text);
            toLabel = itemView.findViewById(R.id.order_detail_item_to_label);
            toAddress = itemView.findViewById(R.id.order_detail_item_to_address);
            expandIcon = itemView.findViewById(R.id.expand_icon);

            expandIcon.setOnClickListener(this);
        }

        public void setProductType(String productType) {
            // Maps the type code to a label; "3" and "4" share the picture card label, and a code
            // outside "1" to "5" sets no text.
            switch (productType){
                case "1":
                    productTypeTextView.setText(productTypeTextView.getContext().getString(R.string.postcard));
                    break;

                case "2":
                    productTypeTextView.setText(productTypeTextView.getContext().getString(R.string.picture_letter));
                    break;

                case "3":
                case "4":
                    productTypeTextView.setText(productTypeTextView.getContext().getString(R.string.picture_card));
                    break;

                case "5":
                    productTypeTextView.setText(productTypeTextView.getContext().getString(R.string.photo_print_title));
                    break;
            }
        }

        public void setProductThumbnail(String productType, String imageUrl) {
            int placeHolderImageRes;

            // "1" and any unknown code fall to the postcard placeholder in the default branch; "3"
            // and "4" use the same image.
            switch (productType){
                case "2":
                    placeHolderImageRes = R.drawable.letter_placeholder;
                    break;

                case "3":
                    placeHolderImageRes = R.drawable.picture_card_placeholder;
                    break;

                case "4":
                    placeHolderImageRes = R.drawable.picture_card_placeholder;
                    break;

                case "5":
                    placeHolderImageRes = R.drawable.photo_print_placeholder;
                    break;

                default:
                    placeHolderImageRes = R.drawable.postcard_placeholder;
                    break;
            }

            // The placeholder is shown while the image loads.
            GlideApp.with(productImageView.getContext())
                    .load(imageUrl)
                    .placeholder(placeHolderImageRes)
                    .into(productImageView);
        }

        void bindView(int position){
            ProductItem productItem = productArrayList.get(position);
            productIdTextView.setText("Item ID : " + productItem.getProductId());
            productTitleTextView.setText(productItem.getProductTitle());
            productAmountTextView.setText("$" + productItem.getPrice());
            setProductThumbnail(productItem.getProductType(), productItem.getThumbnail());
            setProductType(productItem.getProductType());

            String addressString = productItem.getToAddress();
            Gson gson = new Gson();
            // Parsed with Gson into an Address on every bind.
            Address toAddress = gson.fromJson(addressString, Address.class);

            // Builds the recipient block: full name, then an inmate id line and a blank line only
            // when an id is present, then facility, line one, line two if non-empty, city, state
            // and zip on one line, and the country last. For example name N, no id, facility F,
            // line one L, empty line two, city C, state S, zip Z and country K give "N\nF\nL\nC S
            // Z\nK".
            String fullAddress = toAddress.getFullName() + "\n";
            if(!toAddress.getInmateId().isEmpty()) fullAddress = fullAddress + "Inmate ID: " + toAddress.getInmateId() + "\n\n";
            fullAddress = fullAddress + toAddress.getFacilityName();
            fullAddress = fullAddress + "\n" + toAddress.getStreetAddressLineOne();
            String addressLineTwo = toAddress.getStreetAddressLineTwo();
            if(!addressLineTwo.isEmpty()) fullAddress = fullAddress + "\n" + addressLineTwo;
            fullAddress = fullAddress + "\n" + toAddress.getCityName() + " " + toAddress.getStateInitial() + " " + toAddress.getZipCode() + "\n" + toAddress.getCountryName();

            // Holders are reused across positions, so the expanded state comes from the item
            // rather than from the views.
            boolean visibility = productArrayList.get(position).isExpanded();
            setVisibilityOfAddressContainer(visibility, position);
            this.toAddress.setText(fullAddress);
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == expandIcon.getId()){
                // A collapsed address expands and an open one collapses; getAdapterPosition is
                // read at click time because the position passed at bind time may have changed
                // since.
                setVisibilityOfAddressContainer(toAddress.getVisibility() == View.GONE, getAdapterPosition());
            }
        }

        /**
         * Writes the state to the item so a later bind of this position shows it the same way, and
         * updates the label, address and icon together.
         */
        private void setVisibilityOfAddressContainer(boolean isExpanded, int itemPosition) {
            if(isExpanded){
                productArrayList.get(itemPosition).setExpanded(true);
                toAddress.setVisibility(View.VISIBLE);
                toLabel.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.ic_expand_less);
            }else {
                productArrayList.get(itemPosition).setExpanded(false);
                toAddress.setVisibility(View.GONE);
                toLabel.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.ic_expand_more);
            }
        }
    }

}
