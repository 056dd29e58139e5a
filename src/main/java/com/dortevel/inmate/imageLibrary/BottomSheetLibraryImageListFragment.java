/*
 * A fragment that loads page 0 of the server's image library for a product type and shows it as a
 * horizontal strip through HorizontalLibraryImageAdapter. Tapping an image opens CropActivity with
 * that image's URL and the aspect ratio from the fragment arguments. Tapping "view more" opens
 * LibraryImageListActivity with the list already loaded. The presenter reports back through the
 * view callbacks, which switch the screen between progress, list and error with retry. The
 * presenter is detached in onStop and attached again in onStart.
 */
package com.dortevel.inmate.imageLibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LibraryImages;
import com.dortevel.inmate.bean.LibraryImagesData;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.ui.CropActivity;

import java.util.ArrayList;

/**
 * Display the image library fetched from the server.
 */
public class BottomSheetLibraryImageListFragment extends Fragment implements LibraryImageListContract.View, HorizontalLibraryImageAdapter.ItemClickListener {

    private LibraryImageListPresenter libraryImageListPresenter;
    private ArrayList<LibraryImages> libraryImagesArrayList;
    private HorizontalLibraryImageAdapter horizontalLibraryImageAdapter;
    private RecyclerView horizontalLibraryImageList;
    private TextView errorMessage;
    private MaterialButton retryAgainButton;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * The same keys read the fragment arguments and name the extras sent on, so the receiving
     * activities read them under the same names.
     */
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String PRODUCT_TYPE = "product_type";
    private final String LIBRARY_IMAGE_LIST = "library_image_list";
    private AspectRatio imageAspectRatio;
    private String productType;
    /**
     * True only between onStop and the next onStart, so the first onStart after onCreateView does
     * not attach the presenter a second time.
     */
    private boolean stopped;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is attached here rather than in onStart because the request below is made
        // before the first onStart.
        libraryImageListPresenter = new LibraryImageListPresenter();
        libraryImageListPresenter.start();
        libraryImageListPresenter.onAttachView();
        libraryImageListPresenter.setView(this);

        rootView = inflater.inflate(R.layout.fragment_gallery_images, container, false);
        horizontalLibraryImageList = rootView.findViewById(R.id.horizontal_gallery_list);
        progressBar = rootView.findViewById(R.id.progress_bar);
        errorMessage = rootView.findViewById(R.id.message);
        retryAgainButton = rootView.findViewById(R.id.retry_button);

        // The progress bar shows until the presenter reports a result through
        // displayLoadingProgressBar or showApiErrorMessage.
        progressBar.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            imageAspectRatio = bundle.getParcelable(ASPECT_RATIO);
            // The product type falls back to "1" when the arguments lack it. With no arguments at
            // all, it stays null and null is sent to the request.
            productType = bundle.getString(PRODUCT_TYPE, "1");
        }

        horizontalLibraryImageList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        libraryImageListPresenter.makeLibraryImageListCall(0, productType);

        retryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the first-page request with the same product type.
                libraryImageListPresenter.makeLibraryImageListCall(0, productType);
            }
        });

        return rootView;
    }

    @Override
    public void imageClickListener(int position) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        // The position comes from the adapter, which shows at most ten images from this same list,
        // so it is always a valid index into it.
        intent.putExtra("image", libraryImagesArrayList.get(position).getImageUrl());
        intent.putExtra(ASPECT_RATIO, imageAspectRatio);
        getActivity().startActivity(intent);
    }

    @Override
    public void viewMoreClickListener() {
        Intent intent = new Intent(getContext(), LibraryImageListActivity.class);
        intent.putExtra(ASPECT_RATIO, imageAspectRatio);
        // The loaded list is passed on so the full-list screen can start from what is already
        // fetched.
        intent.putParcelableArrayListExtra(LIBRARY_IMAGE_LIST, libraryImagesArrayList);
        intent.putExtra(PRODUCT_TYPE, productType);
        getActivity().startActivity(intent);
    }

    @Override
    public void onSuccessfulFetchingData(LibraryImagesData libraryImagesData) {
        displayLoadingProgressBar(false);
        errorMessage.setVisibility(View.GONE);
        retryAgainButton.setVisibility(View.GONE);
        horizontalLibraryImageList.setVisibility(View.VISIBLE);

        // The list field is set only here. onStart uses it to tell whether a reload is needed.
        libraryImagesArrayList = libraryImagesData.getLibraryImages();
        horizontalLibraryImageAdapter = new HorizontalLibraryImageAdapter(this, libraryImagesArrayList);
        horizontalLibraryImageList.setAdapter(horizontalLibraryImageAdapter);
    }

    @Override
    public void displayLoadingProgressBar(boolean display) {
        if (display) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the error text and
        // retry button show.
        horizontalLibraryImageList.setVisibility(View.INVISIBLE);
        this.errorMessage.setVisibility(View.VISIBLE);
        this.errorMessage.setText(errorMessage);
        retryAgainButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            libraryImageListPresenter.onAttachView();
            libraryImageListPresenter.setView(this);
            // The list is requested again only if no successful reply has arrived yet, for example
            // when the fragment was stopped while the first request was running.
            if (libraryImagesArrayList == null) {
                libraryImageListPresenter.makeLibraryImageListCall(0, productType);
            }
        }
    }

    @Override
    public void onStop() {
        // The requests are disposed in onStop. onStart reattaches the presenter and requests the
        // list again if it was not loaded yet.
        stopped = true;
        libraryImageListPresenter.onDetachView();
        super.onStop();
    }
}
