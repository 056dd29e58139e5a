package com.dortevel.inmate.photoPrint.instagram;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.instagramImages.InstagramApp;
import com.dortevel.inmate.instagramImages.InstagramMedia;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;

import java.util.ArrayList;

/**
 * The Instagram tab of the photo-print picker: a sign-in button while there is no Instagram token,
 * then a grid of the user's photos. Picks go into PhotoPrintActivity.tempPrintSelectedImagesLists
 * through InstagramPrintAdapter, which tells the host activity the new count.
 */
public class InstagramListFragmentForPrint extends Fragment implements
        InstagramApp.AuthListener,
        InstagramApp.MediaListener {

    private View rootView;
    private RecyclerView instagramImageList;
    private InstagramPrintAdapter instagramPrintAdapter;
    private MaterialButton loginButton;
    private TextView instagramTextMessage;
    private TextView errorMessage;
    private MaterialButton retryButton;
    private ProgressBar progressBar;
    /**
     * Set in onAttach only when the host activity implements the interface.
     */
    private ImageClickCountListner imageClickCountListner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instagram_images_print, container, false);
        instagramImageList = rootView.findViewById(R.id.instagram_image_list);
        loginButton = rootView.findViewById(R.id.instagram_login_button);
        instagramTextMessage = rootView.findViewById(R.id.instagram_msg_text_view);
        retryButton = rootView.findViewById(R.id.retry_button);
        progressBar = rootView.findViewById(R.id.progress_bar);
        errorMessage = rootView.findViewById(R.id.message);

        instagramImageList.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.list_item_span_number)));
        // The adapter shares the activity-wide list of picks and the spinner, which blocks taps
        // while a picked image is being downloaded.
        instagramPrintAdapter = new InstagramPrintAdapter(PhotoPrintActivity.tempPrintSelectedImagesLists, imageClickCountListner, progressBar);
        instagramImageList.setAdapter(instagramPrintAdapter);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstagramApp.getInstance().authorize(getActivity(), InstagramListFragmentForPrint.this);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryButton.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                fetchPhotos();
            }
        });

        // A stored token loads the photos at once; otherwise the user signs in first.
        if (InstagramApp.getInstance().hasAccessToken()) {
            fetchPhotos();
        } else {
            displayInstagramButton(true);
        }
        return rootView;
    }

    private void fetchPhotos() {
        displayInstagramButton(false);
        progressBar.setVisibility(View.VISIBLE);
        InstagramApp.getInstance().fetchMedia(this);
    }

    @Override
    public void onSignedIn() {
        if (!isAdded())
            return;
        errorMessage.setVisibility(View.GONE);
        fetchPhotos();
    }

    @Override
    public void onSignInCancelled() {
        if (!isAdded())
            return;
        showMessage(getString(R.string.instagram_login_cancel));
    }

    @Override
    public void onSignInFailed() {
        if (!isAdded())
            return;
        showMessage(getString(R.string.something_went_wrong));
    }

    @Override
    public void onMediaFetched(ArrayList<InstagramMedia> photos) {
        // The answer may arrive after another tab has replaced this one.
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        if (photos.size() != 0) {
            ArrayList<PhotoPrintSelectedImagesList> images = new ArrayList<>();
            for (InstagramMedia photo : photos) {
                PhotoPrintSelectedImagesList image = new PhotoPrintSelectedImagesList();
                image.setImageId(photo.getId());
                image.setImageUrl(photo.getMediaUrl());
                images.add(image);
            }
            instagramImageList.setVisibility(View.VISIBLE);
            instagramPrintAdapter.setImageList(images);
        } else {
            instagramImageList.setVisibility(View.GONE);
            showMessage(getString(R.string.no_instagram_photos));
        }
    }

    @Override
    public void onSignInRequired() {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        instagramImageList.setVisibility(View.GONE);
        displayInstagramButton(true);
    }

    @Override
    public void onMediaFailed(String message) {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        instagramImageList.setVisibility(View.GONE);
        showMessage(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void displayInstagramButton(boolean displayButton) {
        if (displayButton) {
            instagramTextMessage.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            instagramTextMessage.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ImageClickCountListner && imageClickCountListner == null) {
            imageClickCountListner = (ImageClickCountListner) getActivity();
        }
    }
}
