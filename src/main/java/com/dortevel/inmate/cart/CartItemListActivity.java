/*
 * Shows the cart as two lists, the items and a summary built from the items, tax and any coupon,
 * with a total and a continue button that opens the from-address screen carrying the coupon code,
 * coupon value and total. onCreate binds views, restores saved state, wires listeners, fills the
 * adapters and then obtains the presenter. The presenter reports back through the contract's View
 * callbacks, which toggle the cart, empty-cart, no-internet and progress views. The presenter is
 * retained across configuration changes and is detached in onDestroy only when no state was saved
 * since the last pause.
 */
package com.dortevel.inmate.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.CartItem;
import com.dortevel.inmate.bean.Tax;
import com.dortevel.inmate.cart.coupon.CouponsListActivity;
import com.dortevel.inmate.payment.fromAddress.FromAddressActivity;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class CartItemListActivity extends AppCompatActivity implements CartItemListAdapter.ItemClickListener, CartSummaryAdapter.ItemClickListener, CartItemListContract.View {
    private final String TAG = CartItemListActivity.class.getSimpleName();
    /**
     * Bundle keys for saved state; COUPON_CODE, COUPON_VALUE and CART_VALUE also serve as the
     * extra names on the from-address intent.
     */
    private final String CART_LIST = "cart_list";
    private final String TAX_TAG = "tax";
    private final String ITEM_COUNT_TEXT = "item_count_text";
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String CART_VALUE = "cart_value";
    private final String COUPON_CODE = "coupon_code";
    private final String COUPON_VALUE = "coupon_value";
    private Toolbar cartToolbar;

    private ConstraintLayout cartContainer;
    private RecyclerView cartItemRecyclerView;
    private RecyclerView cartSummaryRecyclerView;
    private CartItemListAdapter cartItemListAdapter;
    private CartSummaryAdapter cartSummaryListAdapter;
    private CartItemListPresenter cartItemListPresenter;
    private FrameLayout progressBarGroup;
    private CardView paymentBarGroup;

    private TextView itemTextCount;
    private TextView totalAmountValueView;

    private MaterialButton continueButton;

    private Group noCartItemViewGroup;

    private Snackbar snackbar;

    private CardView couponView;
    private ImageView addCouponIcon;
    private ImageView cancelCouponIcon;
    private TextView applyCouponTextView;
    private TextView appliedCouponTextView;
    private TextView appliedCouponCodeTextView;

    private ArrayList<CartItem> cartItemArrayList;

    /**
     * Unformatted total from setTotalAmount, passed on by the continue button; it stays null until
     * the presenter sets it.
     */
    private String totalCartValue;

    /**
     * An empty code means no coupon is applied; after a restore either field can be null, since
     * getString returns null for a key that was never saved.
     */
    private String couponCode = "";
    private String couponValue = "";

    private Tax tax;

    /**
     * Set in onSaveInstanceState and cleared in onPause, so in onDestroy it is true only when
     * state was saved after the last pause.
     */
    private boolean isSavedStateInstanceCalled = false;
    private boolean isProgressBarVisible = false;

    private ConstraintLayout noInternetViewContainer;

    private final int COUPON_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_item_list);

        cartToolbar = findViewById(R.id.cart_toolbar);
        cartContainer = findViewById(R.id.cart_container);
        noCartItemViewGroup = findViewById(R.id.no_cart_item_view_group);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        paymentBarGroup = findViewById(R.id.bottom_payment_bar_group);

        cartItemRecyclerView = findViewById(R.id.cart_item_recycler_view);
        cartSummaryRecyclerView = findViewById(R.id.cart_details_recycler_view);

        continueButton = findViewById(R.id.continue_button);

        itemTextCount = findViewById(R.id.item_count_text_view);
        totalAmountValueView = findViewById(R.id.total_amount_value);

        couponView = findViewById(R.id.coupon_card_view);
        addCouponIcon = findViewById(R.id.add_coupon_icon);
        cancelCouponIcon = findViewById(R.id.cancel_coupon_icon);
        applyCouponTextView = findViewById(R.id.apply_coupon_text_view);
        appliedCouponTextView = findViewById(R.id.applied_coupon_label);
        appliedCouponCodeTextView = findViewById(R.id.applied_coupon_code);

        noInternetViewContainer = findViewById(R.id.no_internet_view_container);

        // Restore must run first, and adapters must be set before the presenter: setListAdapters
        // replaces a null list with an empty one, and initializePresenter calls size() on that
        // list.
        getValueFromSavedInstance(savedInstanceState);
        initializeListeners();
        setListAdapters();
        initializePresenter();
    }

    // get value from saved instance state
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        // The bundle is null on a fresh launch; its keys exist only if the cart was non-empty when
        // state was saved, otherwise these reads give null or false.
        if (savedInstanceState != null) {
            cartItemArrayList = savedInstanceState.getParcelableArrayList(CART_LIST);
            tax = savedInstanceState.getParcelable(TAX_TAG);
            couponCode = savedInstanceState.getString(COUPON_CODE);
            couponValue = savedInstanceState.getString(COUPON_VALUE);
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
            // A missing count text is shown as empty rather than passing null to the view.
            if (savedInstanceState.getString(ITEM_COUNT_TEXT) == null)
                itemTextCount.setText("");
            else itemTextCount.setText(savedInstanceState.getString(ITEM_COUNT_TEXT));
        }
        if (isProgressBarVisible)
            progressBarGroup.setVisibility(View.VISIBLE);
    }

    // initialize the presenter and update cart data accordingly
    private void initializePresenter() {
        // Gets the presenter handed over by onRetainCustomNonConfigurationInstance from the
        // previous instance; on first launch this is null, so a new presenter is attached and
        // started once. setView runs in both cases so callbacks reach this instance.
        cartItemListPresenter = (CartItemListPresenter) getLastCustomNonConfigurationInstance();
        if (cartItemListPresenter == null) {
            cartItemListPresenter = new CartItemListPresenter();
            cartItemListPresenter.onAttachView();
            cartItemListPresenter.start();
        }
        cartItemListPresenter.setView(this);

        // Fetches only when nothing was restored; after a rotation with 3 saved items, the list is
        // shown without a new call, while a cart that was empty at save time is fetched again.
        if (cartItemArrayList.size() == 0)
            // make a call to fetch the cart item
            cartItemListPresenter.makeCartItemCall();
    }

    // intialize listeners for various buttons
    private void initializeListeners() {
        cartToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The chosen coupon comes back through onActivityResult under COUPON_REQUEST_CODE.
        couponView.setOnClickListener(v -> startActivityForResult(new Intent(CartItemListActivity.this, CouponsListActivity.class), COUPON_REQUEST_CODE));
        cancelCouponIcon.setOnClickListener(v -> cancelCoupon());

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands on the coupon fields and total as currently held; with no coupon, the code
                // and value are empty strings, or null if they were absent from restored state.
                Intent fromAddressIntent = new Intent(getApplicationContext(), FromAddressActivity.class);
                fromAddressIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                fromAddressIntent.putExtra(COUPON_CODE, couponCode);
                fromAddressIntent.putExtra(COUPON_VALUE, couponValue);
                fromAddressIntent.putExtra(CART_VALUE, totalCartValue);
                startActivity(fromAddressIntent);
            }
        });

        findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartItemListPresenter.retryApi();
            }
        });
    }

    // Sets layout manager and adapter for recycler views
    private void setListAdapters() {
        cartItemRecyclerView.setLayoutManager(new LinearLayoutManager(CartItemListActivity.this, RecyclerView.VERTICAL, false));
        cartSummaryRecyclerView.setLayoutManager(new LinearLayoutManager(CartItemListActivity.this, RecyclerView.VERTICAL, false));
        cartItemListAdapter = new CartItemListAdapter(this);
        cartSummaryListAdapter = new CartSummaryAdapter(this);

        cartItemRecyclerView.setAdapter(cartItemListAdapter);
        cartSummaryRecyclerView.setAdapter(cartSummaryListAdapter);

        // Null means nothing was restored, so an empty list is created for later size checks; a
        // restored list is shown straight away with its saved tax.
        if(cartItemArrayList == null)
            cartItemArrayList = new ArrayList<>();
        else {
            cartContainer.setVisibility(View.VISIBLE);
            paymentBarGroup.setVisibility(View.VISIBLE);
            noCartItemViewGroup.setVisibility(View.GONE);
            // updating data in recycler view adapter
            cartItemListAdapter.setCartItemArrayList(cartItemArrayList);
            cartSummaryListAdapter.setCartSummaryItemsArrayList(cartItemArrayList, tax);
        }
        // Reapplies a restored coupon to the summary adapter, which is why this runs after the
        // adapters exist; null and empty both mean no coupon.
        if (couponCode != null && !couponCode.isEmpty()) {
            addCoupon(couponCode, couponValue);
        }
    }

    @Override
    public void onSaveItemClicked(int position) {
        // The position comes from the clicked row and indexes this activity's list, the same list
        // instance given to the item adapter.
        String productId = cartItemArrayList.get(position).getProductId();
        String productType = cartItemArrayList.get(position).getProductType();

        // Success is reported back through onSuccessfullyMovedToSavedItems.
        cartItemListPresenter.makeMoveToSavedItemsCall(productId, productType);
    }

    @Override
    public void onDeleteItemClicked(int position) {
        // Success is reported back through onCartItemDeletedSuccessfully.
        cartItemListPresenter.makeCartItemDeleteCall(cartItemArrayList.get(position).getProductId(), cartItemArrayList.get(position).getProductType());
    }

    @Override
    public void setTotalAmount(String totalCartValue) {
        // Keeps the raw value for the continue button and shows it with a dollar prefix, e.g.
        // "12.50" becomes "$12.50".
        this.totalCartValue = totalCartValue;
        totalAmountValueView.setText("$" + totalCartValue);
    }

    @Override
    public void onFetchingCartItems(ArrayList<CartItem> cartItemArrayList, Tax tax) {
        // updating the cart item array list
        displayLoadingProgressBar(false);
        // Replaces the list reference that position lookups and onSaveInstanceState use; the same
        // list goes to both adapters.
        this.cartItemArrayList = cartItemArrayList;
        noInternetViewContainer.setVisibility(View.GONE);
        this.tax = tax;
        if (cartItemArrayList.size() > 0) {
            // set the list
            cartItemListAdapter.setCartItemArrayList(cartItemArrayList);
            cartSummaryListAdapter.setCartSummaryItemsArrayList(cartItemArrayList, tax);
            // Fills the item_count format string with the size as text, e.g. 3 items passes "3";
            // for an empty cart the count text is left as it was.
            itemTextCount.setText(String.format(getString(R.string.item_count), String.valueOf(cartItemArrayList.size())));

            cartContainer.setVisibility(View.VISIBLE);
            paymentBarGroup.setVisibility(View.VISIBLE);
            noCartItemViewGroup.setVisibility(View.GONE);
        } else {
            cartContainer.setVisibility(View.GONE);
            paymentBarGroup.setVisibility(View.GONE);
            noCartItemViewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCartItemDeletedSuccessfully() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.item_deleted));
    }

    @Override
    public void onSuccessfullyMovedToSavedItems() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_save_item));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful coupon result that carries data; a cancelled pick leaves any
        // applied coupon unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == COUPON_REQUEST_CODE) {
                if (data != null) {
                    couponCode = data.getStringExtra("coupon_code");
                    couponValue = data.getStringExtra("coupon_value");
                    addCoupon(couponCode, couponValue);
                }
            }
        }
    }

    /**
     * Switches the coupon card from the apply prompt to the applied label and code, then passes
     * the numeric value to the summary adapter; couponValue must parse as a float, e.g. "5" gives
     * 5.0f, and Float.valueOf throws on null or non-numeric text.
     */
    private void addCoupon(String couponCode, String couponValue) {
        addCouponIcon.setVisibility(View.GONE);
        applyCouponTextView.setVisibility(View.GONE);
        cancelCouponIcon.setVisibility(View.VISIBLE);
        appliedCouponTextView.setVisibility(View.VISIBLE);
        appliedCouponCodeTextView.setVisibility(View.VISIBLE);
        appliedCouponCodeTextView.setText(couponCode);
        cartSummaryListAdapter.applyCoupon(Float.valueOf(couponValue));
    }

    /**
     * Clearing to empty strings makes setListAdapters skip reapplying after a restore and sends
     * empty values on continue; INVISIBLE rather than GONE keeps the applied labels' space in the
     * layout.
     */
    private void cancelCoupon() {
        couponCode = "";
        couponValue = "";
        addCouponIcon.setVisibility(View.VISIBLE);
        applyCouponTextView.setVisibility(View.VISIBLE);
        cancelCouponIcon.setVisibility(View.GONE);
        appliedCouponTextView.setVisibility(View.INVISIBLE);
        appliedCouponCodeTextView.setVisibility(View.INVISIBLE);
        cartSummaryListAdapter.removeCoupon();
    }

    @Override
    public void displayLoadingProgressBar(boolean status) {
        if (status)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnectionLayout() {
        // Hides the cart and payment bar; onFetchingCartItems hides the no-internet view again on
        // the next fetch result.
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
        cartContainer.setVisibility(View.GONE);
        paymentBarGroup.setVisibility(View.GONE);
    }

    /**
     * Dismisses any earlier snackbar so only one is on screen; these messages last a short time.
     */
    public void showMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(cartContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, CartItemListActivity.this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Indefinite length, so it stays until its retry action or a later message dismisses it;
        // the action calls retryApi on the presenter and then dismisses it.
        snackbar = Snackbar.make(cartContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, CartItemListActivity.this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cartItemListPresenter.retryApi();
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isSavedStateInstanceCalled = true;
        super.onSaveInstanceState(outState);
        // Nothing is stored for an empty cart, so the recreated activity has no list and fetches
        // again; coupon and progress state are not kept either in that case.
        if (cartItemArrayList.size() > 0) {
            outState.putParcelableArrayList(CART_LIST, cartItemArrayList);
            outState.putParcelable(TAX_TAG, tax);
            outState.putString(COUPON_CODE, couponCode);
            outState.putString(COUPON_VALUE, couponValue);
            outState.putString(ITEM_COUNT_TEXT, itemTextCount.getText().toString());
            outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE ? true : false);
        }
    }

    // Save the presenter in off memory state
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Picked up by the next instance through getLastCustomNonConfigurationInstance in
        // initializePresenter.
        return cartItemListPresenter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset on each pause so that only a save after the latest pause counts in onDestroy.
        isSavedStateInstanceCalled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null)
            snackbar.dismiss();
        // Detaches only when no state was saved since the last pause; otherwise the presenter
        // stays attached and the recreated activity takes it over through setView.
        if (!isSavedStateInstanceCalled) {
            cartItemListPresenter.onDetachView();
        }
    }


    @Override
    public void onBackPressed() {
        // The shared photo print selections and image count are reset whenever the user leaves the
        // cart by back, including the toolbar's back arrow.
        //reset printSelectedImagesLists to temp list
        PhotoPrintActivity.printSelectedImagesLists.clear();
        //reset tempPrintSelectedImagesList
        PhotoPrintActivity.tempPrintSelectedImagesLists.clear();
        //reset the image count
        PhotoPrintActivity.imageCount = 0;
        super.onBackPressed();
    }
}
