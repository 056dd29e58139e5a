/*
 * Shows the user's orders and reacts to presenter callbacks by switching between the list, a
 * progress overlay, an empty-orders group, an offline layout and a retry snackbar. The fragment is
 * retained, so its presenter and loaded list outlive view recreation: onCreateView rebuilds the
 * views, redisplays any held list and only asks for orders when none are held. onStop cancels
 * in-flight requests and remembers whether one was loading so onStart can issue it again. Tapping
 * an order opens OrderDetailsActivity with its ID.
 */
package com.dortevel.inmate.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.OrderDetail;
import com.dortevel.inmate.order.details.OrderDetailsActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

/**
 * This class which implements MvpView interface to display orders.
 */
public class OrderListFragment extends Fragment implements OrderListContract.View, OrderListAdapter.ItemClickListener {
    private View rootView;
    private ArrayList<OrderDetail> orderDetailArrayList;
    private OrderListPresenter orderListPresenter;
    private OrderListAdapter orderListAdapter;
    private Snackbar snackbar;

    private RecyclerView orderRecyclerView;
    private FrameLayout progressBarGroup;
    private Group noOrderBarGroup;
    private ConstraintLayout noInternetViewContainer;
    private MaterialButton tryAgainButton;
    /**
     * True when a request was still loading at onStop; onStart then repeats it, because onStop
     * disposed that request's subscription.
     */
    private boolean requestPendingOnStop;
    private final String ORDER_ARRAY_LIST = "order_array_list";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as the presenter and
        // orderDetailArrayList survive while onCreateView builds new views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order_view, container, false);
        orderRecyclerView = rootView.findViewById(R.id.order_recycler_view);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        noOrderBarGroup = rootView.findViewById(R.id.no_order_view_group);
        noInternetViewContainer = rootView.findViewById(R.id.no_internet_view_container);
        tryAgainButton = rootView.findViewById(R.id.try_again_button);

        // A new adapter per view creation, since the old one belongs to the discarded
        // RecyclerView; initializeScreen refills it from the held list.
        orderListAdapter = new OrderListAdapter(this);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        orderRecyclerView.setAdapter(orderListAdapter);

        setListeners();
        initializeScreen();
        // Runs after initializeScreen, which leaves orderDetailArrayList non-null, because
        // initializePresenter reads its size.
        initializePresenter();

        return rootView;
    }

    private void getValueFromSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orderDetailArrayList = savedInstanceState.getParcelableArrayList(ORDER_ARRAY_LIST);
        }
    }

    private void setListeners() {
        tryAgainButton.setOnClickListener(view ->
                orderListPresenter.retryApi());
    }

    private void initializeScreen() {
        if (orderDetailArrayList != null) {
            onFetchingMyOrderItems(orderDetailArrayList);
        } else {
            orderDetailArrayList = new ArrayList<>();
        }
    }

    private void initializePresenter() {
        // The presenter is created and started only once per retained instance; later view
        // creations just point it at this fragment again.
        if (orderListPresenter == null) {
            orderListPresenter = new OrderListPresenter();
            orderListPresenter.onAttachView();
            orderListPresenter.start();
        }

        orderListPresenter.setView(this);
        requestPendingOnStop = false;
        // An empty held list, on first launch or after a fetch that returned no orders, triggers a
        // new fetch.
        if (orderDetailArrayList.size() == 0) {
            orderListPresenter.makeMyOrderItemCall();
        }
    }

    @Override
    public void onOrderItemClick(String orderId) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        // The order ID travels under the ORDER_ID extra key.
        intent.putExtra("ORDER_ID", orderId);
        startActivity(intent);
    }

    @Override
    public void onFetchingMyOrderItems(ArrayList<OrderDetail> orderDetailArrayList) {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);
        this.orderDetailArrayList = orderDetailArrayList;
        // A null or empty result shows the no-orders group instead; the list is still kept in
        // orderDetailArrayList for the next view recreation.
        if (orderDetailArrayList != null && orderDetailArrayList.size() > 0) {
            noOrderBarGroup.setVisibility(View.GONE);
            orderRecyclerView.setVisibility(View.VISIBLE);
            orderListAdapter.setOrderArrayList(orderDetailArrayList);
        } else {
            noOrderBarGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean display) {
        if (display) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        this.displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        // Hides the list while the indefinite error snackbar is up; a successful retry makes it
        // visible again in onFetchingMyOrderItems.
        orderRecyclerView.setVisibility(View.INVISIBLE);
        // Dismisses any earlier snackbar so errors do not stack.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, view -> {
            snackbar.dismiss();
            orderListPresenter.retryApi();
        });
        snackbar.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (requestPendingOnStop) {
            requestPendingOnStop = false;
            orderListPresenter.makeMyOrderItemCall();
        }
    }

    @Override
    public void onStop() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // The progress overlay being visible is the only sign used that a request is in flight.
        requestPendingOnStop = progressBarGroup.getVisibility() == View.VISIBLE;
        // Disposes pending requests so no result reaches the view after it has stopped; a fresh
        // container takes the requests made once the view is back.
        orderListPresenter.onDetachView();
        orderListPresenter.onAttachView();
        super.onStop();
    }
}
