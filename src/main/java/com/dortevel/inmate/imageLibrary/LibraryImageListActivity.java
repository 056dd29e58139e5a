/*
 * Shows a grid of library images passed in by the launching intent, loads more pages from the
 * server through a presenter as the user scrolls, and opens the crop screen for a tapped image.
 * The activity is the presenter's view: loadMore asks for the page that starts at the current list
 * size, and onSuccessfulFetchingData appends that page to the list the adapter shares. The
 * presenter survives configuration changes as the non-configuration instance. The image list,
 * aspect ratio, pagination tag and progress state go into the saved-state bundle, and a successful
 * crop reported through the crop result receiver closes the screen.
 */
package com.dortevel.inmate.imageLibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LibraryImages;
import com.dortevel.inmate.bean.LibraryImagesData;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EndlessScrollListener;

import java.util.ArrayList;

public class LibraryImageListActivity extends AppCompatActivity implements LibraryImageListAdapter.OnItemClickListener, CroppedImageObserver, Constant, EndlessScrollListener.LoadMoreListener, LibraryImageListContract.View {

    private RecyclerView libraryImageRecyclerView;

    /**
     * The adapter holds this same list by reference, so appending to it adds rows to the grid, and
     * its size is the offset sent for the next page.
     */
    private ArrayList<LibraryImages> libraryImagesArrayList;

    private FrameLayout progressBar;

    private Toolbar toolbar;

    private LibraryImageListAdapter libraryImageListAdapter;

    private CropResultReceiver cropResultReceiver;

    private AspectRatio aspectRatio;

    private String productType;

    /**
     * Serves as both an intent-extra key and a saved-state key, so the launching caller and the
     * restore path must use the same name.
     */
    private final String LIBRARY_LIST = "library_image_list";

    /**
     * Also passed on to the crop screen, so a crop keeps the ratio this list was opened with.
     */
    private final String LIBRARY_LIST_ITEM_IMAGE_ASPECT = "aspect_ratio";

    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    private final String PRODUCT_TYPE = "product_type";

    private final String PAGINATION_TAG = "pagination_tag";

    private boolean isProgressBarVisible = false;

    /**
     * True once onSaveInstanceState has run since the last onPause; onDestroy reads it to decide
     * whether to detach the presenter.
     */
    private boolean isSavedInstanceStateCalled = false;

    /**
     * Comes from the last page received; loadMore requests a page only while it equals "cof" in
     * any case, and this starting value lets the first scroll request one.
     */
    private String paginationTag = "cof";

    private LibraryImageListPresenter libraryImageListPresenter;

    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library_list);

        toolbar = findViewById(R.id.library_toolbar);

        libraryImageRecyclerView = findViewById(R.id.library_list);

        progressBar = findViewById(R.id.progress_bar_view);

        cropResultReceiver = CropResultReceiver.getInstance();

        // onDestroy unregisters this observer, so each creation is paired with one removal.
        cropResultReceiver.registerObserver(this);

        // The column count comes from a resource, so it can differ by device configuration.
        libraryImageRecyclerView.setLayoutManager(new GridLayoutManager(LibraryImageListActivity.this, getResources().getInteger(R.integer.list_item_span_number)));

        if(isProgressBarVisible) {
            displayLoadingProgressBar(true);
        } else {
            displayLoadingProgressBar(false);
        }

        getValueFromIntent();

        // Runs after the intent is read, so after a recreation the saved list and aspect ratio
        // replace the intent's starting values.
        getValueFromSavedInstance(savedInstanceState);

        setListeners();

        // Must follow the reads above, because the adapter keeps a reference to whichever list
        // they produced.
        setAdapterList();

        initializePresenter();

    }

    private void getValueFromIntent() {

        Intent intent = getIntent();

        if(intent != null) {

            aspectRatio = intent.getParcelableExtra(LIBRARY_LIST_ITEM_IMAGE_ASPECT);

            libraryImagesArrayList = intent.getParcelableArrayListExtra(LIBRARY_LIST);

            productType = intent.getExtras().getString(PRODUCT_TYPE);

        }

    }

    private void getValueFromSavedInstance(Bundle savedInstanceState) {

        if(savedInstanceState != null) {

            aspectRatio = savedInstanceState.getParcelable(LIBRARY_LIST_ITEM_IMAGE_ASPECT);

            libraryImagesArrayList = savedInstanceState.getParcelableArrayList(LIBRARY_LIST);

            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE);

            paginationTag = savedInstanceState.getString(PAGINATION_TAG);

        }

    }

    private void setListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setAdapterList() {

        libraryImageListAdapter = new LibraryImageListAdapter(LibraryImageListActivity.this, libraryImagesArrayList);

        libraryImageRecyclerView.setAdapter(libraryImageListAdapter);

        libraryImageRecyclerView.addOnScrollListener(new EndlessScrollListener(LibraryImageListActivity.this));

    }

    private void initializePresenter() {

        // Non-null after a configuration change, when onRetainCustomNonConfigurationInstance
        // handed back the previous presenter; start and onAttachView are then skipped so its open
        // subscriptions carry over.
        libraryImageListPresenter = (LibraryImageListPresenter) getLastCustomNonConfigurationInstance();

        if(libraryImageListPresenter == null){

            libraryImageListPresenter = new LibraryImageListPresenter();

            libraryImageListPresenter.start();

            libraryImageListPresenter.onAttachView();
        }

        // Runs in both cases, so the presenter's callbacks reach this activity instance and not
        // the destroyed one.
        libraryImageListPresenter.setView(this);

    }

    @Override
    public void onItemClicked(int position) {

        Intent intent = new Intent(LibraryImageListActivity.this, CropActivity.class);

        // The crop screen receives the tapped row's full image URL, not the thumbnail shown in the
        // grid.
        intent.putExtra( "image", libraryImagesArrayList.get(position).getImageUrl());

        intent.putExtra( LIBRARY_LIST_ITEM_IMAGE_ASPECT, aspectRatio);

        startActivity(intent);

    }

    @Override
    public void onCropImageSuccess(Uri imagePath) {
        // Any successful crop reported by the receiver closes this list.
        finish();
    }

    @Override
    public void onCropImageFail(String message) {

    }

    @Override
    public void loadMore() {

        // With 20 images already in the list, this requests the page at index 20.
        if(paginationTag.equalsIgnoreCase("cof")) {
            libraryImageListPresenter.makeLibraryImageListCall(libraryImagesArrayList.size(), productType);
        }

    }

    @Override
    public void onSuccessfulFetchingData(LibraryImagesData libraryImagesData) {

        // Stored first so the next loadMore sees whether the server allows more pages.
        paginationTag = libraryImagesData.getPagination();

        displayLoadingProgressBar(false);

        // An empty page changes only the tag and hides the progress bar.
        if(libraryImagesData.getLibraryImages().size() > 0 ){

            libraryImagesArrayList.addAll(libraryImagesData.getLibraryImages());

            libraryImageListAdapter.setImageList(libraryImagesData.getLibraryImages());

        }

    }

    @Override
    public void displayLoadingProgressBar(boolean visible) {

        if(visible) {

            progressBar.setVisibility(View.VISIBLE);

        } else {

            progressBar.setVisibility(View.GONE);

        }

    }

    @Override
    public void showApiErrorMessage(String message) {

        // Only one snackbar is shown at a time; the previous one is dismissed before the new one
        // is made.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Indefinite length keeps the message visible until Retry is pressed or a newer message
        // replaces it.
        snackbar = Snackbar.make(libraryImageRecyclerView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, LibraryImageListActivity.this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the presenter's last list call with the index and product type it
                // stored.
                libraryImageListPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Handed back by getLastCustomNonConfigurationInstance in the next instance's
        // initializePresenter.
        return libraryImageListPresenter;
    }

    protected void onPause() {

        super.onPause();

        isSavedInstanceStateCalled = false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        isSavedInstanceStateCalled = true;

        // Saves the bar's actual visibility at this moment rather than the isProgressBarVisible
        // field.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBar.getVisibility() == View.VISIBLE);

        outState.putParcelable(LIBRARY_LIST_ITEM_IMAGE_ASPECT, aspectRatio);

        outState.putParcelableArrayList(LIBRARY_LIST, libraryImagesArrayList);

        outState.putString(PAGINATION_TAG, paginationTag);

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Skipped when state was saved, as on a configuration change, so the retained presenter
        // keeps its disposables for the next instance; on a plain finish its subscriptions are
        // disposed.
        if(!isSavedInstanceStateCalled){

            libraryImageListPresenter.onDetachView();

        }

        cropResultReceiver.unregisterObserver(this);

    }
}
