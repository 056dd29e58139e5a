/*
 * Shows an album's photo URLs in a grid and sends a tapped photo to CropActivity, warning first
 * when its pixel count is low. Image URLs come from FacebookPhotoPresenter through setImageList,
 * which appends them to both the cached list and the adapter. A tap loads the bitmap with Glide
 * and chooses between the warning dialog and the crop screen. The fragment is registered with
 * CropResultReceiver while its view exists, so a successful crop finishes the host activity.
 * Whether the warning dialog was open is saved in the instance state, and its image URI is kept in
 * Prefs, so the dialog is rebuilt after recreation.
 */
package com.dortevel.inmate.facebookImages.photoImages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.facebookImages.AlbumDetailActivity;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class PhotoListFragment extends Fragment implements PhotoListAdapter.PhotoClickListener, FacebookPhotoContract.View,
        CroppedImageObserver {
    private RecyclerView imagesListView;
    private View rootView;
    private PhotoListAdapter imagesListAdapter;
    private FacebookPhotoPresenter facebookPhotoPresenter;
    private AspectRatio aspectRatio;
    /**
     * Cache of every URL received so far, kept in the same order as the adapter. A fragment
     * instance whose view is recreated refills the adapter from here without fetching again.
     */
    private ArrayList<String> albumImages;
    private FrameLayout progressBar;
    private final String ASPECT_RATIO = "aspect_ratio";
    private Snackbar snackbar;
    private CropResultReceiver cropResultReceiver;
    /**
     * True only while the low-resolution dialog is open. It is written to the saved state and read
     * back in onCreate.
     */
    private Boolean isShowingDialog = false;
    /**
     * Set only when the dialog is restored in onCreate, from the URI stored in Prefs.
     */
    private Uri imageUri = null;
    private AlertDialog alertDialogBuilder;
    private final String IS_SHOWING_DIALOG = "IS_SHOWING_DIALOG";

    @Override
    public void setPresenter(FacebookPhotoContract.Presenter presenter) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore, the dialog is rebuilt when the saved flag says it was open. Otherwise the
        // URI stored by onClick is cleared.
        if (savedInstanceState != null) {
            isShowingDialog = savedInstanceState.getBoolean(IS_SHOWING_DIALOG, false);

            if (isShowingDialog) {
                imageUri = Prefs.getInstance().getImageInOrientationShown();
                createLowResImageDialogue(imageUri);
            } else {
                Prefs.getInstance().saveImageInOrientationShown(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.album_list, container, false);

        imagesListView = rootView.findViewById(R.id.fb_album_list_view);
        progressBar = rootView.findViewById(R.id.progress_bar_view);
        // The grid's column count comes from a resource integer, so it can differ per
        // configuration.
        imagesListView.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.list_item_span_number)));
        imagesListAdapter = new PhotoListAdapter(this);
        imagesListView.setAdapter(imagesListAdapter);
        // Registration is paired with unregisterObserver in onDestroyView, so crop results reach
        // only a fragment that has a live view.
        cropResultReceiver = CropResultReceiver.getInstance();
        cropResultReceiver.registerObserver(this);
        String albumName = getArguments().getString("album_name");

        ((AlbumDetailActivity) getActivity()).toolbar.setTitle(albumName);
        if (getArguments() != null) {
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        }

        // This order matters: setPhotoAdapterList guarantees albumImages is non-null before
        // initializePresenter reads its size.
        setPhotoAdapterList();
        initializePresenter();

        return rootView;
    }

    /**
     * Fills the adapter from the cached list if it exists. Otherwise it creates an empty list for
     * setImageList to fill.
     */
    private void setPhotoAdapterList() {
        imagesListView.setAdapter(imagesListAdapter);

        if (albumImages != null) {
            imagesListAdapter.addInList(albumImages);
        } else {
            albumImages = new ArrayList<>();
        }
    }

    /**
     * The presenter is created and configured once per fragment instance, with the arguments and
     * the numbers 0 and 50, but it is re-bound to this view on every call. A fetch starts only
     * while nothing is cached, so a recreated view with cached images makes no network call.
     */
    private void initializePresenter() {
        if (facebookPhotoPresenter == null) {
            facebookPhotoPresenter = new FacebookPhotoPresenter();
            facebookPhotoPresenter.start();
            facebookPhotoPresenter.setProperties(getArguments(), 0, 50);
        }
        facebookPhotoPresenter.setView(this);

        if (albumImages.size() == 0) {
            facebookPhotoPresenter.fetchImages();
        }
    }

    /**
     * Appends rather than replaces. onClick indexes albumImages by adapter position, so both lists
     * must receive the same items in the same order.
     */
    @Override
    public void setImageList(ArrayList<String> imageList) {
        albumImages.addAll(imageList);
        imagesListAdapter.addInList(imageList);
    }

    @Override
    public void onClick(final int position) {
        // The URI is stored before the load so that, if the warning dialog opens and the fragment
        // is recreated, onCreate can reopen the dialog for the same image.
        Prefs.getInstance().saveImageInOrientationShown(Uri.parse(albumImages.get(position)));
        GlideApp.with(getContext()).asBitmap().load(albumImages.get(position)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                int imageResolution = imageWidth * imageHeight;

                // images below the minimum pixel count get a low resolution warning first
                if (imageResolution < 196608) {
                    createLowResImageDialogue(Uri.parse(albumImages.get(position)));
                } else {
                    Intent intent = new Intent(getActivity(), CropActivity.class);
                    intent.putExtra("image", Uri.parse(albumImages.get(position)));
                    intent.putExtra(ASPECT_RATIO, aspectRatio);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void displayLoadingProgressBar(boolean shouldDisplay) {
        if (shouldDisplay) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Dismissing any earlier snackbar keeps a single indefinite error bar on screen. Retry
        // asks the presenter to fetch again and closes the bar.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());

        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookPhotoPresenter.fetchImages();
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (snackbar != null) {
            snackbar.dismiss();
        }
        cropResultReceiver.unregisterObserver(this);
    }

    /**
     * A successful crop closes the whole host activity, not just this fragment.
     */
    @Override
    public void onCropImageSuccess(Uri croppedImageUri) {
        getActivity().finish();
    }

    @Override
    public void onCropImageFail(String message) {
    }

    /**
     * Builds the warning dialog from a custom layout. Cancel only closes it. Continue opens
     * CropActivity with the same two extras as the direct path in onClick, then closes it. Both
     * buttons clear isShowingDialog.
     */
    private void createLowResImageDialogue(final Uri imageUri) {
        alertDialogBuilder = new AlertDialog.Builder(getContext()).create();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.image_resolution_dialog, null);
        TextView cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView continueButton = dialogView.findViewById(R.id.continue_button);

        alertDialogBuilder.setView(dialogView);
        cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingDialog = false;
                alertDialogBuilder.dismiss();
            }
        });

        continueButton.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image", imageUri);
                intent.putExtra(ASPECT_RATIO, aspectRatio);
                startActivity(intent);

                isShowingDialog = false;
                alertDialogBuilder.dismiss();
            }
        });

        alertDialogBuilder.show();
        // Touches outside the dialog do not close it, so only the two buttons clear the flag.
        alertDialogBuilder.setCanceledOnTouchOutside(false);
        // Set so onSaveInstanceState records an open dialog. Dismissing through the buttons clears
        // this flag again.
        isShowingDialog = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SHOWING_DIALOG, isShowingDialog);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes an open dialog without clearing isShowingDialog. The saved state therefore still
     * records it as open, and onCreate rebuilds it after recreation.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (alertDialogBuilder != null && alertDialogBuilder.isShowing()) {
            alertDialogBuilder.dismiss();
        }
    }
}
