/*
 * Binds a list of coupons to rows that show each code and title, and reports a tap on a row's
 * apply button as that row's adapter position through CouponItemClickListener. The list is held by
 * reference. setCouponItemArrayList swaps it and refreshes the rows, and getCouponItemArrayList
 * returns that same list, so the click handler can look up the tapped coupon.
 */
package com.dortevel.inmate.cart.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.CouponItem;

import java.util.ArrayList;

public class CouponsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before the first data arrives.
     */
    private ArrayList<CouponItem> couponItemArrayList = new ArrayList<>();
    private CouponItemClickListener couponItemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupons_list_item, viewGroup, false);
        return new CouponItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((CouponItemViewHolder) viewHolder).bindView(i);
    }

    @Override
    public int getItemCount() {
        return couponItemArrayList.size();
    }

    void setCouponItemArrayList(ArrayList<CouponItem> couponItemArrayList) {
        this.couponItemArrayList = couponItemArrayList;
        notifyDataSetChanged();
    }

    ArrayList<CouponItem> getCouponItemArrayList(){
        return this.couponItemArrayList;
    }

    /**
     * Must be set before any apply tap, because onClick calls the listener without a null check.
     */
    void setCouponItemClickListener(CouponItemClickListener couponItemClickListener) {
        this.couponItemClickListener = couponItemClickListener;
    }


    interface CouponItemClickListener {
        void onCouponApplyClick(int position);

    }

    class CouponItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView couponCode;
        TextView couponTitle;

        CouponItemViewHolder(@NonNull View itemView) {
            super(itemView);
            couponCode = itemView.findViewById(R.id.coupon_code_text_view);
            couponTitle = itemView.findViewById(R.id.coupon_title_text_view);
            // Only the apply button listens for taps, not the whole row.
            itemView.findViewById(R.id.apply_button).setOnClickListener(this);
        }

        void bindView(int position) {
            CouponItem couponItem = couponItemArrayList.get(position);
            couponCode.setText(couponItem.getCouponCode());
            couponTitle.setText(couponItem.getCouponTitle());
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apply_button) {
                // getAdapterPosition gives the row's current position in the adapter list, which
                // the listener uses to index getCouponItemArrayList.
                couponItemClickListener.onCouponApplyClick(getAdapterPosition());
            }
        }
    }
}
