/*
 * Shows the user's saved items and lets each one be edited, moved to the cart or deleted. Row
 * clicks from SavedItemListAdapter arrive here by list position and are turned into either an
 * edit-screen Intent or a presenter call. The presenter reports back through the
 * SavedItemListContract.View methods, which switch between the list, empty, no-internet and
 * progress views. Across configuration changes the presenter object is handed to the next
 * instance, while the list and progress visibility go into the saved-state bundle. onCreate must
 * restore state before creating the presenter, and create the presenter before the adapter,
 * because setListAdapters may ask the presenter to fetch.
 */
package com.dortevel.inmate.savedItems;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.SavedItem;
import com.dortevel.inmate.letter.letterPagesPreview.LetterPagesPreviewActivity;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

/**
 * This is the view class for saved item list.
 */
public class SavedItemListActivity extends AppCompatActivity implements SavedItemListContract.View, SavedItemListAdapter.ItemClickListener {

    private final String TAG = SavedItemListActivity.class.getSimpleName();
    /**
     * Bundle key for the item list written in onSaveInstanceState and read back in
     * getValueFromSavedInstance.
     */
    private final String SAVED_ITEM_LIST = "saved_item_list";
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    /**
     * Positions reported by the adapter index into this list, so it must hold the same items the
     * adapter shows.
     */
    private ArrayList<SavedItem> savedItemArrayList;
    private SavedItemListPresenter savedItemListPresenter;
    private RecyclerView savedItemListView;
    private SavedItemListAdapter savedItemListAdapter;
    private Group noSavedItemViewGroup;
    private FrameLayout progressBarViewGroup;
    private ConstraintLayout noInternetViewContainer;
    private boolean isProgressBarVisible = false;
    private Toolbar savedItemToolbar;
    private Snackbar snackbar;
    /**
     * Set in onSaveInstanceState and reset in onPause; onDestroy uses it to tell a state-saving
     * teardown from a final one.
     */
    private boolean savedStateInstanceIsCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_item_list);

        savedItemToolbar = findViewById(R.id.saved_item_toolbar);
        savedItemListView = findViewById(R.id.saved_item_recycler_view);
        noSavedItemViewGroup = findViewById(R.id.no_saved_item_view_group);
        progressBarViewGroup = findViewById(R.id.progress_bar_view);
        noInternetViewContainer = findViewById(R.id.no_internet_view_container);

        // Hidden until the first fetch result decides whether the list is empty.
        noSavedItemViewGroup.setVisibility(View.GONE);

        getValueFromSavedInstance(savedInstanceState);
        initializeListeners();
        initializePresenter();
        setListAdapters();
    }

    /**
     * Gets values from bundle, like saved item list and the progress bar visibility.
     *
     * @param savedInstanceState bundle containing previous values.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the list stays null and the progress flag keeps
        // its default of false.
        if (savedInstanceState != null) {
            savedItemArrayList = savedInstanceState.getParcelableArrayList(SAVED_ITEM_LIST);
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }
        // Restores the loading overlay if it was on screen when state was saved.
        if (isProgressBarVisible) {
            displayLoadingProgressBar(true);
        }
    }

    /***
     * Initialize listeners
     */
    private void initializeListeners() {
        savedItemToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the toolbar arrow also resets the photo print
                // image count.
                onBackPressed();
            }
        });
        findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savedItemListPresenter.retryApi();
            }
        });
    }

    /**
     * Initializes the presenter.
     */
    private void initializePresenter() {
        // Returns what onRetainCustomNonConfigurationInstance gave the previous instance; it is
        // null on a fresh start.
        savedItemListPresenter = (SavedItemListPresenter) getLastCustomNonConfigurationInstance();
        // onAttachView and start run only for a newly created presenter, not for one carried over
        // from a rotation.
        if (savedItemListPresenter == null) {
            savedItemListPresenter = new SavedItemListPresenter();
            savedItemListPresenter.onAttachView();
            savedItemListPresenter.start();
        }
        // Always rebinds so a retained presenter sends its callbacks to this instance rather than
        // the destroyed one.
        savedItemListPresenter.setView(this);
    }

    /**
     * Sets list adapter for the recycler view.
     */
    private void setListAdapters() {
        savedItemListView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        savedItemListAdapter = new SavedItemListAdapter(this);
        savedItemListView.setAdapter(savedItemListAdapter);
        // A restored list is shown directly; otherwise an empty list is created and the server is
        // asked for items.
        if (savedItemArrayList != null) {
            onFetchingSavedItems(savedItemArrayList);
        } else {
            savedItemArrayList = new ArrayList<>();
            savedItemListPresenter.makeSavedItemCall();
        }
    }

    //    Callback from adapter interface (ItemClickListener)

    /**
     * Callback for edit button or edit icon click.
     * This is done to navigate user to the corresponding item screen.
     *
     * @param position position of the product in the list.
     */
    @Override
    public void onEditClicked(int position) {
        Intent intent;
        // Precondition: position must be a valid index into savedItemArrayList; any type code
        // other than "1" to "5" starts nothing.
        switch (savedItemArrayList.get(position).getSavedItemType()) {
            case "1":     // for postcard type go to PostCardActivity
                intent = new Intent(this, PostCardActivity.class);
                intent.putExtra("postcard_id", savedItemArrayList.get(position).getSavedItemId());
                startActivity(intent);
                break;
            case "2":       // for letter type go to LetterPagesPreviewActivity
                intent = new Intent(this, LetterPagesPreviewActivity.class);
                intent.putExtra("letter_id", savedItemArrayList.get(position).getSavedItemId());
                startActivity(intent);
                break;
            case "3":      // for single side picture card.
                intent = new Intent(this, SingleSidedPictureCardEditActivity.class);
                intent.putExtra("picture_card_id", savedItemArrayList.get(position).getSavedItemId());
                startActivity(intent);
                break;
            case "4":      // for double side picture card.
                intent = new Intent(this, DoubleSidedPictureCardEditActivity.class);
                intent.putExtra("picture_card_id", savedItemArrayList.get(position).getSavedItemId());
                startActivity(intent);
                break;
            case "5":      // for photo print.
                intent = new Intent(this, PhotoPrintActivity.class);
                intent.putExtra("photo_print_id", savedItemArrayList.get(position).getSavedItemId());
                // Extra flag for PhotoPrintActivity on top of the item id.
                intent.putExtra("image_edit", "ImageEdit");
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Callback for move to cart button click.
     * This is done to move the product being clicked to cart.
     *
     * @param position position of the product in the list.
     */
    @Override
    public void onMovedToCartClicked(int position) {
        String id = savedItemArrayList.get(position).getSavedItemId();
        String savedItemType = savedItemArrayList.get(position).getSavedItemType();
        // The presenter reports success through onSavedItemMovedToCart.
        savedItemListPresenter.makeMoveToCartCall(id, savedItemType);
    }

    /**
     * Callback for delete button click.
     * This method is used to delete the product from the saved items.
     *
     * @param position position of the product in the list.
     */
    @Override
    public void deleteProduct(int position) {
        // Sends the id and type code of the clicked row; success comes back through
        // onSavedItemDeleted.
        savedItemListPresenter.makeProductDeleteCall(savedItemArrayList.get(position).getSavedItemId(),
                savedItemArrayList.get(position).getSavedItemType());
    }


    //    Call back from the view interface (SavedItemListContract.View)

    @Override
        /* called when saved item list fetched from the server */
    public void onFetchingSavedItems(ArrayList<SavedItem> savedItemArrayList) {

        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);

        // Example: a result of 3 items replaces the list and hands that same list object to the
        // adapter; a result of 0 items clears the current list and shows the empty view instead.
        if (savedItemArrayList.size() > 0) {
            noSavedItemViewGroup.setVisibility(View.GONE);
            savedItemListView.setVisibility(View.VISIBLE);

            this.savedItemArrayList = savedItemArrayList;
            savedItemListAdapter.setSavedItemArrayList(savedItemArrayList);
        } else {
            this.savedItemArrayList.clear();
            noSavedItemViewGroup.setVisibility(View.VISIBLE);
            savedItemListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSavedItemDeleted() {
        // Only stops the loading overlay and shows a short message; the list itself is not changed
        // here.
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.item_deleted));
    }

    @Override
    public void onSavedItemMovedToCart() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_cart_success));
    }

    @Override
    public void displayLoadingProgressBar(boolean reload) {
        // true shows the full-screen progress overlay, false hides it.
        if (reload) {
            progressBarViewGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarViewGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        // Hides both the list and the empty view so only the retry layout remains; its try-again
        // button calls retryApi.
        noInternetViewContainer.setVisibility(View.VISIBLE);
        savedItemListView.setVisibility(View.GONE);
        noSavedItemViewGroup.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        // Dismisses any earlier snackbar so only one is ever on screen.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(savedItemListView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // LENGTH_INDEFINITE keeps the error visible until the user taps retry or another message
        // replaces it.
        snackbar = Snackbar.make(savedItemListView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedItemListPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onPause() {
        // Cleared on each pause so only a save that follows it counts as state saving.
        savedStateInstanceIsCalled = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen comes back to the foreground, so edits made on other
        // screens show up.
        savedItemListPresenter.makeSavedItemCall();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        savedStateInstanceIsCalled = true;
        outState.putParcelableArrayList(SAVED_ITEM_LIST, savedItemArrayList);
        // Reads the real view visibility rather than isProgressBarVisible, which is only set on
        // restore.
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarViewGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned presenter is what getLastCustomNonConfigurationInstance hands to the next
        // instance.
        return savedItemListPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "on stop");
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Skips detaching when state was saved, since the retained presenter will be reattached by
        // the next instance.
        if (!savedStateInstanceIsCalled) {
            savedItemListPresenter.onDetachView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the static photo counter shared with PhotoPrintActivity when this screen is left.
        PhotoPrintActivity.imageCount = 0;
    }
}
