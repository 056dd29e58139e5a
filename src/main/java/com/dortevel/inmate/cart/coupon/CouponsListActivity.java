/*
 * Shows the available coupons and lets the user apply one, either by tapping a row's apply button
 * or by typing a code, then returns the validated coupon to the caller. It builds the views and
 * adapter and creates the presenter; on every resume it attaches the presenter and reloads the
 * list. The presenter calls back through the View methods to toggle the progress overlay, fill the
 * list, show the offline layout or show snackbars. A successful validation ends the activity with
 * RESULT_OK and an intent carrying the code and percent.
 */
package com.dortevel.inmate.cart.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.CouponItem;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class CouponsListActivity extends AppCompatActivity implements CouponsListContract.View {

    private CouponsListAdapter couponsListAdapter;
    private ArrayList<CouponItem> couponItemArrayList;
    private CouponListPresenter couponListPresenter;
    private Snackbar snackbar;
    private FrameLayout progressBarViewGroup;
    private MaterialButton tryAgainButton;
    private RecyclerView couponsListView;
    private MaterialButton applyButton;
    private AppCompatEditText couponCodeEditText;
    private ConstraintLayout noInternetViewContainer;
    /**
     * Keys under which the result intent carries the coupon code and percent; any reader of the
     * result must use the same strings.
     */
    private final String COUPON_CODE = "coupon_code";
    private final String COUPON_VALUE = "coupon_value";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_list);
        couponItemArrayList = new ArrayList<>();
        applyButton = findViewById(R.id.apply_button);
        couponsListView = findViewById(R.id.coupons_list_view);
        couponCodeEditText = findViewById(R.id.coupon_code_edit_text);
        progressBarViewGroup = findViewById(R.id.progress_bar_view);
        noInternetViewContainer = findViewById(R.id.no_internet_view_container);
        tryAgainButton = findViewById(R.id.try_again_button);
        couponsListAdapter = new CouponsListAdapter();
        couponsListView.setLayoutManager(new LinearLayoutManager(this));
        couponsListView.setAdapter(couponsListAdapter);
        // Clicks are wired before the presenter exists. This works because the lambdas read
        // couponListPresenter only when a click happens, after initializePresenter has set it.
        initializeClicks();
        initializePresenter();
    }

    private void initializeClicks() {
        couponsListAdapter.setCouponItemClickListener(position -> {
            // The position indexes the adapter's own list, which is the list last passed to
            // onItemListReceived.
            CouponItem couponItem = couponsListAdapter.getCouponItemArrayList().get(position);
            couponListPresenter.makeCouponValidationCall(couponItem.getCouponCode());
        });
        // The typed text is sent as is, including an empty string.
        applyButton.setOnClickListener(v -> couponListPresenter.makeCouponValidationCall(couponCodeEditText.getText().toString()));
        tryAgainButton.setOnClickListener(v -> couponListPresenter.retryApi());
        Toolbar toolbar = findViewById(R.id.apply_coupon_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initializePresenter() {
        couponListPresenter = new CouponListPresenter();
        couponListPresenter.setView(this);
        // setView and start must both run before onResume issues the first request.
        couponListPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching comes before the list call so that the subscription has a container. Because
        // this runs on every resume, the list is fetched again each time the screen returns.
        couponListPresenter.onAttachView();
        couponListPresenter.makeCouponListCall();
    }

    @Override
    public void onItemListReceived(ArrayList<CouponItem> items) {
        displayLoadingProgressBar(false);
        // Hides the offline layout that an earlier attempt without internet may have shown.
        noInternetViewContainer.setVisibility(View.GONE);
        couponItemArrayList = items;
        couponsListAdapter.setCouponItemArrayList(couponItemArrayList);
        couponsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCouponValidatedSuccessfully(CouponItem couponItem) {
        Log.e("Coupon", couponItem.toString());
        Intent resultIntent = new Intent();
        resultIntent.putExtra(COUPON_CODE, couponItem.getCouponCode());
        resultIntent.putExtra(COUPON_VALUE, couponItem.getCouponPercent());
        // RESULT_OK together with the extras tells the caller that a coupon was validated; finish
        // then returns control to the caller.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void displayLoadingProgressBar(boolean showLoadingUi) {
        if (showLoadingUi) {
            progressBarViewGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String message) {
        displayLoadingProgressBar(false);
        // Only one snackbar is kept at a time; the previous one is dismissed before it is
        // replaced.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(couponsListView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        displayLoadingProgressBar(false);
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Indefinite, so the error stays until the user acts; the retry action replays the last
        // recorded request through the presenter.
        snackbar = Snackbar.make(couponsListView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, view -> {
            couponListPresenter.retryApi();
            snackbar.dismiss();
        });
        snackbar.show();
    }

    /**
     * Left empty because the presenter is created and wired in initializePresenter.
     */
    @Override
    public void setPresenter(CouponsListContract.Presenter presenter) {
    }

    @Override
    public void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Pending requests are disposed before teardown, so that no response updates destroyed
        // views.
        couponListPresenter.onDetachView();
        super.onDestroy();
    }



}
