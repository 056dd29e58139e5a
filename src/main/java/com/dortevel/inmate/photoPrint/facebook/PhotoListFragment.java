/*
 * Shows the photos of one album in a grid and lets them be picked for printing, using
 * FacebookPhotoPrintPresenter to load them. The presenter reports back through setImageList,
 * displayLoadingProgressBar and showApiErrorMessage. albumImages and the presenter are fields of
 * the fragment, so a view rebuilt on the same instance is refilled from albumImages and only
 * fetches when that list is empty. The adapter shares PhotoPrintActivity's static selection list
 * with the rest of the print flow.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class PhotoListFragment extends Fragment implements PhotoListAdapter.PhotoClickListener, FacebookPhotoPrintContract.View {

    private View rootView;
    private RecyclerView imagesListView;
    private FrameLayout progressBar;
    /**
     * Holds every image delivered so far, so a rebuilt view can be refilled without fetching
     * again.
     */
    private ArrayList<PhotoPrintSelectedImagesList> albumImages;
    private PhotoListAdapter imagesListAdapter;
    /**
     * Created once per fragment instance; later view creations reuse it and only rebind the view.
     */
    private FacebookPhotoPrintPresenter facebookPhotoPrintPresenter;
    private Snackbar snackbar;
    private CropResultReceiver cropResultReceiver;
    private final String ASPECT_RATIO = "aspect_ratio";
    private AspectRatio aspectRatio;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.album_list, container, false);
        imagesListView = rootView.findViewById(R.id.fb_album_list_view);
        progressBar = rootView.findViewById(R.id.progress_bar_view);
        // Column count comes from an integer resource, so it can differ per device configuration.
        imagesListView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.list_item_span_number)));
        // Passes the shared static selection list from PhotoPrintActivity, so a pick made here is
        // visible to that activity.
        imagesListAdapter = new PhotoListAdapter(this, PhotoPrintActivity.tempPrintSelectedImagesLists, progressBar);
        // The album name from the arguments becomes the host toolbar's title; the cast requires
        // PrintFbAlbumDetailActivity as host.
        String damponent = getArguments().getString("album_name");
        ((PrintFbAlbumDetailActivity)getActivity()).toolbar.setTitle(damponent);

        if (getArguments() != null) {
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        }

        // Order matters: setPhotoAdapterList creates albumImages when it is null, and
        // initializePresenter reads its size right after.
        setPhotoAdapterList();
        initializePresenter();
        return rootView;
    }

    private void setPhotoAdapterList() {
        imagesListView.setAdapter(imagesListAdapter);
        if (albumImages != null) {
            imagesListAdapter.addInList(albumImages);
        } else {
            albumImages = new ArrayList<>();
        }
    }

    private void initializePresenter() {
        if (facebookPhotoPrintPresenter == null) {
            facebookPhotoPrintPresenter = new FacebookPhotoPrintPresenter();
            facebookPhotoPrintPresenter.start();
            facebookPhotoPrintPresenter.setProperties(getArguments(), 0, 50);
        }
        // Runs on every view creation so that callbacks reach the views of the current layout.
        facebookPhotoPrintPresenter.setView(this);
        // Fetches only when nothing is cached, which covers the first creation and an earlier
        // fetch that returned nothing.
        if (albumImages.size() == 0) {
            facebookPhotoPrintPresenter.fetchImages();
        }
    }

    /*
    * This is called when an item of recyclerview is clicked
    * */
    @Override
    public void onClick(int position) {
    }

    @Override
    public void setPresenter(FacebookPhotoPrintContract.Presenter presenter) {

    }

    /*
    * This is called when images list are fetched and return to fragment
    * */
    @Override
    public void setImageList(ArrayList<PhotoPrintSelectedImagesList> imagesList) {
        // Appends rather than replaces, so each delivery adds to both the cache and the adapter.
        albumImages.addAll(imagesList);
        imagesListAdapter.addInList(imagesList);
    }

    /*
    * Show loading progress bar
    * */
    @Override
    public void displayLoadingProgressBar(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /*
    * This is called when api failed to executes and error message is shown
    * */
    @Override
    public void showApiErrorMessage(String message) {
        // Only one snackbar is kept; an earlier one is dismissed before a new one is made.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // LENGTH_INDEFINITE keeps it on screen until retry is tapped or it is dismissed.
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results of the retry come back through setImageList like the first fetch.
                facebookPhotoPrintPresenter.fetchImages();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
