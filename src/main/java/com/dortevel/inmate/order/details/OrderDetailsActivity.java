/*
 * Shows the details of one order: placed date, order number, amount paid, shipping name and
 * address, status, and a list of its products. On creation it reads the order id from the
 * launching intent and restores any order and product list saved before a recreation. It also
 * reuses a presenter kept across configuration changes. It then either redraws the restored data
 * or asks the presenter to fetch it. The presenter answers through the view callbacks, which
 * switch between the loading overlay, the detail content and an error snackbar that offers a
 * retry.
 */
package com.dortevel.inmate.order.details;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.Order;
import com.dortevel.inmate.bean.ProductItem;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class OrderDetailsActivity extends AppCompatActivity implements OrderDetailsContract.View {
    private RecyclerView productListView;
    private ProductListAdapter productListAdapter;
    private CardView orderDetailsContainer;
    private ConstraintLayout noInternetViewContainer;
    private Toolbar toolbar;
    private TextView orderPlacedTextView;
    private TextView orderNumberTextView;
    private TextView amountPaidTextView;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView statusTextView;
    private MaterialButton tryAgainButton;
    private FrameLayout progressBarViewGroup;
    /**
     * Bundle keys for saving and restoring the last shown order and its product list;
     * onSaveInstanceState and getValueFromSaveInstanceState must use the same keys.
     */
    private final String ORDER_DETAIL_ITEM = "order_detail_item";
    private final String ORDER_PRODUCT_LIST = "order_product_list";
    private Snackbar snackbar;
    private OrderDetailsPresenter orderDetailsPresenter;
    private Order order;
    private ArrayList<ProductItem> productArrayList;
    /**
     * Starts empty, but getValueFromIntent overwrites it, and getStringExtra yields null when the
     * intent carries no such extra.
     */
    private String orderId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        productListView = findViewById(R.id.product_list_view);
        orderDetailsContainer = findViewById(R.id.order_detail_container);
        toolbar = findViewById(R.id.order_detail_toolbar);
        orderPlacedTextView = findViewById(R.id.order_placed_text);
        orderNumberTextView = findViewById(R.id.order_number_text);
        amountPaidTextView = findViewById(R.id.amount_paid_text);
        nameTextView = findViewById(R.id.name_text);
        addressTextView = findViewById(R.id.address_text);
        statusTextView = findViewById(R.id.status_text);
        progressBarViewGroup = findViewById(R.id.progress_bar_view);
        noInternetViewContainer = findViewById(R.id.no_internet_view_container);
        tryAgainButton = findViewById(R.id.try_again_button);

        toolbar.setTitle(getString(R.string.order_detail));
        productListView.setLayoutManager(new LinearLayoutManager(this));
        productListAdapter = new ProductListAdapter();
        productListView.setAdapter(productListAdapter);

        // The restored fields must be read before initializeScreen decides whether a fetch is
        // needed, and the presenter must exist before initializeScreen can ask it to fetch.
        getValueFromIntent();
        getValueFromSaveInstanceState(savedInstanceState);
        setListeners();
        initializePresenter();
        initializeScreen();
    }

    private void getValueFromIntent()
    {
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("ORDER_ID");
        }
    }

    private void getValueFromSaveInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable(ORDER_DETAIL_ITEM);
            productArrayList = savedInstanceState.getParcelableArrayList(ORDER_PRODUCT_LIST);
        }
    }

    private void setListeners()
    {
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        tryAgainButton.setOnClickListener(view -> orderDetailsPresenter.retryApi());
    }

    private void initializeScreen()
    {
        // The network is skipped only when both the order and its products survived a recreation;
        // if the activity was saved before any fetch finished, both are null and the fetch runs
        // again.
        if(order != null && productArrayList != null) {
            onOrderDetailsFetchedSuccessfully(order, productArrayList);
        }
        else {
            orderDetailsPresenter.makeOrderDetailsCall(orderId);
        }
    }

    private void initializePresenter() {
        // Yields what the previous instance returned from onRetainCustomNonConfigurationInstance
        // during a configuration change, and null on a fresh launch. Only a fresh presenter gets
        // its disposable container and network helpers set up. Either way the presenter is
        // re-pointed at this view so its callbacks reach live widgets.
        orderDetailsPresenter = (OrderDetailsPresenter) getLastCustomNonConfigurationInstance();
        if (orderDetailsPresenter == null) {
            orderDetailsPresenter = new OrderDetailsPresenter();
            orderDetailsPresenter.onAttachView();
            orderDetailsPresenter.start();
        }
        orderDetailsPresenter.setView(this);
    }

    @Override
    public void onOrderDetailsFetchedSuccessfully(Order order, ArrayList<ProductItem> productArrayList) {
        // This also runs after a retry that followed an error, so it hides the overlay and the
        // offline view and shows the content again.
        displayLoadingProgressBar(false);
        orderDetailsContainer.setVisibility(View.VISIBLE);
        productListView.setVisibility(View.VISIBLE);
        noInternetViewContainer.setVisibility(View.INVISIBLE);

        this.order = order;
        this.productArrayList = productArrayList;

        // Re-parses the server timestamp from "yyyy-MM-dd HH:mm" and shows it as "MM/dd/yyyy".
        orderPlacedTextView.setText(Utility.getFormattedDate(order.getOrderDate(), "yyyy-MM-dd HH:mm","MM/dd/yyyy"));
        orderNumberTextView.setText(order.getOrderId());
        amountPaidTextView.setText("$" + order.getPaidAmount());

        // With no address, the name and address views keep whatever text they already held.
        if (order.getAddress() != null){
            Address fromAddress = order.getAddress();
            nameTextView.setText(fromAddress.getFirstName() + " " + fromAddress.getLastName());
            // Line one and the zip code always appear; line two, city, state initial and country
            // are added only when non-empty. For example line one L, empty line two, city C, state
            // S, zip Z and country K give "L\nC S Z\nK".
            String address = fromAddress.getStreetAddressLineOne() + "\n";
            if (!fromAddress.getStreetAddressLineTwo().isEmpty())
                address = address + fromAddress.getStreetAddressLineTwo() + "\n";
            if (!fromAddress.getCityName().isEmpty())
                address = address + fromAddress.getCityName() + " ";
            if (!fromAddress.getStateInitial().isEmpty())
                address = address + fromAddress.getStateInitial() + " ";
            address = address + fromAddress.getZipCode() + "\n";
            if (!fromAddress.getCountryName().isEmpty())
                address = address + fromAddress.getCountryName();
            addressTextView.setText(address);
        }

        statusTextView.setText(order.getOrderStatus());

        // The adapter keeps this same list reference, so the per-item expand state it writes lives
        // in the items this activity holds.
        productListAdapter.setProductArrayList(productArrayList);
    }

    @Override
    public void displayLoadingProgressBar(boolean show) {
        if (show){
            progressBarViewGroup.setVisibility(View.VISIBLE);
        }else{
            progressBarViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        // Hides the content so an error is not shown over stale or partial details.
        orderDetailsContainer.setVisibility(View.INVISIBLE);
        productListView.setVisibility(View.INVISIBLE);
        // Dismissing the earlier snackbar keeps only one error on screen when failures repeat.
        if(snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(productListView, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        // Retry repeats the fetch for the order id the presenter last used, then closes this
        // snackbar.
        snackbar.setAction(R.string.retry, view -> {
            orderDetailsPresenter.retryApi();
            snackbar.dismiss();
        });
        snackbar.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Either value may be null if no fetch has completed yet, which makes initializeScreen
        // fetch again after recreation.
        outState.putParcelable(ORDER_DETAIL_ITEM, order);
        outState.putParcelableArrayList(ORDER_PRODUCT_LIST, productArrayList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the presenter to the instance created by a configuration change, where
        // initializePresenter picks it up.
        return orderDetailsPresenter;
    }

    @Override
    protected void onDestroy() {
        if(snackbar != null) {
            snackbar.dismiss();
        }
        // A rotation hands the presenter to the next instance, so its requests stay alive.
        if (!isChangingConfigurations())
            orderDetailsPresenter.onDetachView();
        super.onDestroy();
    }

}
