/*
 * Lists cart items followed by price summary rows in a RecyclerView: an optional discount row, an
 * optional tax row and a total row, in that order. setCartSummaryItemsArrayList sums the item
 * prices and reads the tax, while applyCoupon and removeCoupon toggle the discount, and each of
 * them rebinds all rows. getItemCount and bindView agree on the layout: rows below the item count
 * show items, and the rows after them depend on which of tax and coupon apply. Binding the total
 * row also passes the formatted total to the ItemClickListener.
 */
package com.dortevel.inmate.cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.CartItem;
import com.dortevel.inmate.bean.Tax;

import java.util.ArrayList;

public class CartSummaryAdapter extends RecyclerView.Adapter<CartSummaryAdapter.ViewHolder> {


    private String taxTitle = "";
    private float taxPercentage = 0.0f;
    private float couponPercentage = 0.0f;
    private float totalCartItemsPrice = 0.0f;
    /**
     * Recomputed in bindView each time a summary row binds; applyCoupon and removeCoupon zero it
     * first.
     */
    private float finalCartAmountValue = 0.0f;
    private boolean isTaxApplicable = false;
    private boolean isCouponApplicable = false;
    /**
     * Label for the discount row; bindView refers to it as CartSummaryAdapter.this.discount
     * because local float variables named discount shadow it.
     */
    private String discount = "Discount";

    private ArrayList<CartItem> cartItemArrayList;
    private ItemClickListener itemClickListener;

    public CartSummaryAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        cartItemArrayList = new ArrayList<>();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_details_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.bindView(position);


    }


    /**
     * Item rows plus one total row, plus one row each for tax and coupon; for example, 2 items
     * with tax but no coupon give 4 rows.
     */
    @Override
    public int getItemCount() {
        if (isTaxApplicable && isCouponApplicable) {
            return cartItemArrayList.size() + 3;
        } else if (!isTaxApplicable && !isCouponApplicable) {
            return cartItemArrayList.size() + 1;
        } else {
            return cartItemArrayList.size() + 2;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView cartItemNameTextView, productAmountTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            cartItemNameTextView = itemView.findViewById(R.id.item_title);
            productAmountTextView = itemView.findViewById(R.id.item_price);
            // Holders are never recycled, so each bind works on a fresh view.
            setIsRecyclable(false);
        }

        void bindView(int position) {
            // A position below the list size is an item row; the price string is shown after "$"
            // as received.
            if (position <= cartItemArrayList.size() - 1) {
                CartItem cartItem = cartItemArrayList.get(position);
                cartItemNameTextView.setText(cartItem.getProductTitle());
                productAmountTextView.setText("$" + cartItem.getPrice());
            } else if (getItemCount() == cartItemArrayList.size() + 1) {
                // The listener receives the total only when the total row binds, formatted to two
                // decimals without "$".
                itemClickListener.setTotalAmount(String.format("%.2f", totalCartItemsPrice));
                cartItemNameTextView.setText(R.string.total);
                productAmountTextView.setText("$" + String.format("%.2f", totalCartItemsPrice));
            } else if (getItemCount() == cartItemArrayList.size() + 2) {
                int totalIndex = cartItemArrayList.size() + 1;
                int itemIndex = cartItemArrayList.size();
                if (isTaxApplicable && !isCouponApplicable) {
                    // Tax is taken on the full sum: 40.00 at 5% gives 2.00 and a total of 42.00,
                    // and the label shows "(5.0%)" because the float is turned into text.
                    float tax = (taxPercentage / 100) * totalCartItemsPrice;
                    finalCartAmountValue = totalCartItemsPrice + tax;
                    if (position == itemIndex) {
                        cartItemNameTextView.setText(taxTitle + "(" + taxPercentage + "%)");
                        productAmountTextView.setText("$" + String.format("%.2f", tax));
                    } else if (position == totalIndex) {
                        itemClickListener.setTotalAmount(String.format("%.2f", finalCartAmountValue));
                        cartItemNameTextView.setText(R.string.total);
                        productAmountTextView.setText("$" + String.format("%.2f", finalCartAmountValue));
                    }
                } else if (!isTaxApplicable && isCouponApplicable) {
                    // For example, 40.00 with a 10% coupon shows -$4.00 and a total of 36.00.
                    float discount = (couponPercentage / 100) * totalCartItemsPrice;
                    finalCartAmountValue = totalCartItemsPrice - discount;
                    if (position == itemIndex) {
                        cartItemNameTextView.setText(CartSummaryAdapter.this.discount + "(" + couponPercentage + "%)");
                        productAmountTextView.setText("-$" + String.format("%.2f", discount));
                    } else if (position == totalIndex) {
                        itemClickListener.setTotalAmount(String.format("%.2f", finalCartAmountValue));
                        cartItemNameTextView.setText(R.string.total);
                        productAmountTextView.setText("$" + String.format("%.2f", finalCartAmountValue));
                    }
                }

            } else if (getItemCount() == cartItemArrayList.size() + 3) {
                int totalIndex = cartItemArrayList.size() + 2;
                int taxIndex = cartItemArrayList.size() + 1;
                int itemIndex = cartItemArrayList.size();
                float discount = (couponPercentage / 100) * totalCartItemsPrice;
                // With both, tax applies after the discount: 40.00 with a 10% coupon and 5% tax
                // gives discount 4.00, tax 5% of 36.00 = 1.80 and a final 37.80.
                float tax = (taxPercentage / 100) * (totalCartItemsPrice - discount);
                finalCartAmountValue = totalCartItemsPrice - discount + tax;

                if (position == itemIndex) {
                    cartItemNameTextView.setText(CartSummaryAdapter.this.discount + "(" + couponPercentage + "%)");
                    productAmountTextView.setText("-$" + String.format("%.2f", discount));
                } else if (position == taxIndex) {
                    cartItemNameTextView.setText(taxTitle + "(" + taxPercentage + "%)");
                    productAmountTextView.setText("$" + String.format("%.2f", tax));
                } else if (position == totalIndex) {
                    itemClickListener.setTotalAmount(String.format("%.2f", finalCartAmountValue));
                    cartItemNameTextView.setText(R.string.total);
                    productAmountTextView.setText("$" + String.format("%.2f", finalCartAmountValue));
                }
            }

        }
    }


    public void setCartSummaryItemsArrayList(ArrayList<CartItem> cartItemArrayList, Tax tax) {
        // The given list is kept by reference, not copied, so later changes to it show on the next
        // bind.
        this.cartItemArrayList = cartItemArrayList;
        totalCartItemsPrice = 0.0f;
        for (CartItem cartItem : cartItemArrayList) {
            // The sum is reset before each load, and each price must parse as a float, since
            // Float.parseFloat throws NumberFormatException otherwise.
            totalCartItemsPrice += Float.parseFloat(cartItem.getPrice());
        }

        // A null or empty tax string means no tax row; any earlier title and percentage stay in
        // the fields but are not shown.
        if (tax.getTax() != null && !tax.getTax().equals("")) {
            isTaxApplicable = true;
            taxTitle = tax.getTaxTitle();
            taxPercentage = Float.parseFloat(tax.getTax());
        } else {
            isTaxApplicable = false;

        }

        notifyDataSetChanged();
    }

    /**
     * The amount is a percentage off the item sum, not a currency amount.
     */
    public void applyCoupon(float amount) {
        finalCartAmountValue = 0.0f;
        isCouponApplicable = true;
        couponPercentage = amount;
        notifyDataSetChanged();
    }

    public void removeCoupon() {
        couponPercentage = 0.0f;
        finalCartAmountValue = 0.0f;
        isCouponApplicable = false;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void setTotalAmount(String amount);
    }
}
