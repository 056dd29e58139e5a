/*
 * Binds a list of OrderDetail entries to order cards, and each card holds its own nested
 * RecyclerView of that order's products. The fragment hands over the list through
 * setOrderArrayList. Each bind builds a fresh OrderProductListAdapter whose row taps, like taps on
 * the card itself, turn the holder's current position into an order ID for the ItemClickListener.
 */
package com.dortevel.inmate.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Order;
import com.dortevel.inmate.bean.OrderDetail;
import com.dortevel.inmate.bean.ProductItem;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

/**
 * This adapter is used to show list of orders using recycled view
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    /**
     * Starts empty in the constructor so getItemCount returns 0 until setOrderArrayList runs;
     * after that the caller's list is held by reference.
     */
    private ArrayList<OrderDetail> myOrderArrayList;
    /**
     * Overwritten on every bind with the product list of the order just bound, so it only reflects
     * the most recent bindView call.
     */
    private ArrayList<ProductItem> myOrderProductArrayList;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onOrderItemClick(String orderId);
    }

    public OrderListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.myOrderArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public OrderListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_item, parent, false);
        return new OrderListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderListAdapter.ViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return myOrderArrayList.size();
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind all visible cards, as no per-item change is
     * reported.
     */
    public void setOrderArrayList(ArrayList<OrderDetail> myOrderArrayList) {
        this.myOrderArrayList = myOrderArrayList;
        notifyDataSetChanged();
    }

    /**
     * Nested class to initialize the view
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OrderProductListAdapter.ClickListener {
        TextView orderIdTextView;
        TextView orderDateTextView;
        TextView orderAmountTextView;
        TextView orderStatusTextView;
        RecyclerView myOrderProductRecyclerView;

        public ViewHolder(View view) {
            super(view);
            orderIdTextView = view.findViewById(R.id.order_id);
            orderDateTextView = view.findViewById(R.id.ordered_on_date);
            orderAmountTextView = view.findViewById(R.id.order_amount);
            orderStatusTextView = view.findViewById(R.id.order_status);
            myOrderProductRecyclerView = view.findViewById(R.id.my_order_items_recycler_view);
            // Set once per holder rather than per bind, because a holder is reused across orders
            // and only its inner adapter needs swapping.
            myOrderProductRecyclerView.setLayoutManager(new LinearLayoutManager(orderIdTextView.getContext(),
                    LinearLayoutManager.VERTICAL, false));
            view.setOnClickListener(this);
        }

        void bindView(int position) {
            Order order = myOrderArrayList.get(position).getOrder();
            orderIdTextView.setText("Order ID: " + order.getOrderId());
            orderDateTextView.setText(Utility.getFormattedDate(order.getOrderDate(), "yyyy-MM-dd HH:mm", "MM/dd/yyyy"));
            orderAmountTextView.setText("$" + order.getPaidAmount());
            myOrderProductArrayList = myOrderArrayList.get(position).getProductList();
            orderStatusTextView.setText(order.getOrderStatus());
            // A new product adapter per bind, with this holder as its ClickListener, so a tap on
            // any product row reports the order this card currently shows.
            OrderProductListAdapter productListAdapter = new OrderProductListAdapter(this);
            productListAdapter.setproductArrayList(myOrderProductArrayList);
            myOrderProductRecyclerView.setAdapter(productListAdapter);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the card's current place in the list, which can differ from
            // the position used at bind time after the data changes.
            String orderId = myOrderArrayList.get(getAdapterPosition()).getOrder().getOrderId();
            itemClickListener.onOrderItemClick(orderId);
        }

        @Override
        public void onOrderClick() {
            // Product row taps arrive here through OrderProductListAdapter and are reported with
            // the same order ID as a tap on the card.
            String orderId = myOrderArrayList.get(getAdapterPosition()).getOrder().getOrderId();
            itemClickListener.onOrderItemClick(orderId);
        }
    }
}
