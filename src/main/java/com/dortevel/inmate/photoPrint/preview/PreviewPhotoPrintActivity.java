/*
 * Preview screen for a photo print order: it shows one selected image large, with all selected
 * images as thumbnails below. The images come from the static list
 * PhotoPrintActivity.printSelectedImagesLists, and the album id and price come from intent extras.
 * Tapping a thumbnail goes through the adapter to onPageSelect, which swaps the large image. The
 * edit icon reopens PhotoPrintActivity at the previewed index. Checkout is passed to
 * PreviewPhotoPrintPresenter, which reports back through the contract's View methods (progress
 * bar, snackbars, cart success). Pressing back resets the selection state shared with
 * PhotoPrintActivity.
 */
package com.dortevel.inmate.photoPrint.preview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.TemplateImageView;

public class PreviewPhotoPrintActivity extends AppCompatActivity implements View.OnClickListener, PreviewAddImagesListAdapter.PhotoPrintImagesSelectionListener,
         PreviewPhotoPrintContract.View {

    private final String TAG = PreviewPhotoPrintActivity.class.getSimpleName();

    // string variables
    private final String IMAGE_POSITION = "image_position";
    /**
     * albumId is used both as the checkout product id and as the photo_print_id extra for the edit
     * screen; the price line is shown only when albumId is non-empty.
     */
    private  String albumId = "", price = "";

    // int variables
    private int position = 0;

    // Bundle variables
    private Bundle bundle;

    // Toolbar variables
    private Toolbar toolbar;

    // presenter variables
    private PreviewPhotoPrintPresenter previewPhotoPrintPresenter;

    // Adapter variable

    private PreviewAddImagesListAdapter previewAddImagesListAdapter;

    //Image variable
    private TemplateImageView photoPrintPreviewImage;

    // Image View variables
    private ImageView photoPrintImageIcon, editImageIcon;

    // Text View variables
    private TextView priceTextView, selectImage;

    // Recycler View variables
    private RecyclerView addImageListRecyclerView;

    // Material Button variables
    private MaterialButton proceedToCheckout;

    // Constraint Layout variables
    private ConstraintLayout noInternetContainer;

    // Frame layout variables
    private FrameLayout photoPrintView, progressBarView;

    // Snackbar variable
    private Snackbar snackbar;

    // boolean variables
    private boolean isSaveInstanceStateCalled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_print_photo);

        // initialize variables
        initialize();

        // get value from Intent
        getValueFromIntent();

        // get the values from save state instance
        getValuesFromSaveStateInstance(savedInstanceState);

        // display the selected images in Horizontal recycler view
        setImagesInHorizontalAdapter();

        // initialize the presenter
        initializePresenter();

        // set click listeners
        setListeners();

        // The count is read from the shared list when the screen is created; for example, three
        // picked images give the images string followed by "(3)".
        selectImage.setText(getResources().getString(R.string.images) + "(" + PhotoPrintActivity.printSelectedImagesLists.size() + ")");

        // the price is shown only when an album id is available
        if(albumId != null && !albumId.isEmpty()) {
            priceTextView.setText(getResources().getString(R.string.price) + " $" + price);
        }
    }

    private void initialize() {

        toolbar = findViewById(R.id.photo_print_toolbar);

        photoPrintPreviewImage = findViewById(R.id.photo_print_preview_image);

        photoPrintImageIcon = findViewById(R.id.photo_print_image_icon);

        photoPrintView = findViewById(R.id.photo_print_preview_view);

        priceTextView = findViewById(R.id.image_price_view);

        addImageListRecyclerView = findViewById(R.id.add_image_list);

        proceedToCheckout = findViewById(R.id.proceed_to_checkout_button);

        noInternetContainer = findViewById(R.id.no_internet_view_container);

        editImageIcon = findViewById(R.id.edit_image_icon);

        progressBarView =  findViewById(R.id.progress_bar_view);

        selectImage = findViewById(R.id.select_image);

        // The icon starts hidden, and onPageSelect hides it again each time the preview changes.
        photoPrintImageIcon.setVisibility(View.GONE);

        // Horizontal and not reversed, so thumbnails run left to right in list order.
        addImageListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void getValueFromIntent() {

        // get the value from the intent
        if(getIntent() != null) {
            // Precondition: the launching intent must carry extras, because the bundle is used
            // without a null check.
            bundle = getIntent().getExtras();
            albumId = bundle.getString("photo_print_id");
            price = bundle.getString("price");
        }
    }

    private void initializePresenter() {
        // Reuses a presenter from getLastCustomNonConfigurationInstance when one is returned. A
        // new one gets onAttachView (which creates its CompositeDisposable) and then start (which
        // creates the network and prefs objects), in that order, before any request.
        previewPhotoPrintPresenter = (PreviewPhotoPrintPresenter) getLastCustomNonConfigurationInstance();

        if (previewPhotoPrintPresenter == null) {
            previewPhotoPrintPresenter = new PreviewPhotoPrintPresenter();
            previewPhotoPrintPresenter.onAttachView();
            previewPhotoPrintPresenter.start();
        }
        // Runs in both branches so that a reused presenter reports to this activity instance.
        previewPhotoPrintPresenter.setView(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return previewPhotoPrintPresenter;
    }

    private void setImagesInHorizontalAdapter() {

        previewAddImagesListAdapter = new PreviewAddImagesListAdapter(this, PhotoPrintActivity.printSelectedImagesLists);
        addImageListRecyclerView.setAdapter(previewAddImagesListAdapter);
        // With an empty list, get(position) would throw, so the preview is left empty.
        if (PhotoPrintActivity.printSelectedImagesLists.size() > 0) {
            if (PhotoPrintActivity.printSelectedImagesLists.get(position).getCropImageUrl() == null) {

                // set uncrop image in TemplateImageView
                Glide.with(photoPrintPreviewImage.getContext()).load(PhotoPrintActivity.printSelectedImagesLists.get(position).getImageUrl()).
                        into(photoPrintPreviewImage);
            } else {

                // set crop image in TemplateImageView
                Glide.with(photoPrintPreviewImage.getContext()).load(PhotoPrintActivity.printSelectedImagesLists.get(position).getCropImageUrl()).
                        into(photoPrintPreviewImage);
            }
        }
    }

    private void setListeners() {
        editImageIcon.setOnClickListener(this);
        proceedToCheckout.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getValuesFromSaveStateInstance(Bundle savedInstanceState) {
        Log.e("TAG", "save instance called");
        // On recreation, album id and price are read again from the launching intent, the same
        // source getValueFromIntent used; the previewed index is restored from savedInstanceState.
        if(savedInstanceState != null) {
            position = savedInstanceState.getInt(IMAGE_POSITION, 0);
            bundle = getIntent().getExtras();
            albumId = bundle.getString("photo_print_id");
            price = bundle.getString("price");

        }
    }

    @Override
    public void onBackPressed() {
        // Resets the static selection lists and image count shared with PhotoPrintActivity before
        // leaving this screen.
        PhotoPrintActivity.printSelectedImagesLists.clear();
        PhotoPrintActivity.tempPrintSelectedImagesLists.clear();
        PhotoPrintActivity.imageCount = 0;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_image_icon:
                // Sends the album id, an edit marker and the previewed index, then finishes this
                // screen instead of keeping it on the back stack.
                Intent intent = new Intent(this, PhotoPrintActivity.class);
                intent.putExtra("photo_print_id", albumId);
                intent.putExtra("image_edit", "ImageEdit");
                intent.putExtra(IMAGE_POSITION, position);
                startActivity(intent);
                finish();
                break;
            case R.id.proceed_to_checkout_button:
                // The product type is the fixed string "5". The presenter stores both arguments,
                // so a retry or a token refresh repeats exactly this request.
                previewPhotoPrintPresenter.makeCheckoutItemToCartCall(albumId, "5");
                break;

        }
    }

    @Override
    public void onPageSelect(int position) {
        // The size check stops a tap from reaching get(position) after the shared list has been
        // cleared.
        if (PhotoPrintActivity.printSelectedImagesLists.size() > 0) {
            photoPrintImageIcon.setVisibility(View.GONE);
            this.position = position;
            if (PhotoPrintActivity.printSelectedImagesLists.get(position).getCropImageUrl() == null) {

                // set uncrop image in TemplateImageView
                Glide.with(photoPrintPreviewImage.getContext()).load(PhotoPrintActivity.printSelectedImagesLists.get(position).getImageUrl()).
                        into(photoPrintPreviewImage);
            } else {

                // set crop image in TemplateImageView
                Glide.with(photoPrintPreviewImage.getContext()).load(PhotoPrintActivity.printSelectedImagesLists.get(position).getCropImageUrl()).
                        into(photoPrintPreviewImage);
            }
        }
    }

    @Override
    public void onCheckoutItemToCart() {
        // Success path: hides progress, shows the snackbar, empties the shared selection and opens
        // the cart. CLEAR_TASK replaces the whole task, so back does not return to this screen.
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_cart_success));
        PhotoPrintActivity.printSelectedImagesLists.clear();
        Intent intent = new Intent(this, CartItemListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if(isVisible) {
            progressBarView.setVisibility(View.VISIBLE);
        } else {
            progressBarView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void showMessage(String message) {
        // Only one snackbar is kept at a time: a visible one is dismissed before the field is
        // replaced. LENGTH_INDEFINITE keeps it on screen until it is dismissed or replaced.
        if(null != snackbar && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(photoPrintView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if(null != snackbar && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(photoPrintView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        // Retry dismisses the snackbar and has the presenter repeat the last move-to-cart call
        // with its stored product id and type.
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                previewPhotoPrintPresenter.retryApi();
            }
        });
        snackbar.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(snackbar != null) {
            snackbar.dismiss();
        }

        // detach the view
        if(!isSaveInstanceStateCalled) {
            previewPhotoPrintPresenter.onDetachView();
        }
    }


    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        isSaveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSavedInstanceState");
        isSaveInstanceStateCalled = true;
        // Stores the previewed index and the extras under the same keys the intents use.
        outState.putInt(IMAGE_POSITION, position);
        outState.putString("photo_print_id", albumId);
        outState.putString("price", price);
        super.onSaveInstanceState(outState);
    }
}
