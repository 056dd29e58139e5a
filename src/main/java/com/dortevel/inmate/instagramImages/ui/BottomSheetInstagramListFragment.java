package com.dortevel.inmate.instagramImages.ui;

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
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.instagramImages.InstagramApp;
import com.dortevel.inmate.instagramImages.InstagramMedia;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.util.Constant;

import java.util.ArrayList;

/**
 * The Instagram tab of the image-source sheet: a sign-in button while there is no Instagram token,
 * then a horizontal strip of the user's photos; tapping one opens the crop screen with the aspect
 * ratio passed in the arguments.
 */
public class BottomSheetInstagramListFragment extends Fragment implements
        HorizontalInstagramAdapter.ItemClickListener,
        InstagramApp.AuthListener,
        InstagramApp.MediaListener,
        Constant {

    private static final String ASPECT_RATIO = "aspect_ratio";
    private View rootView;
    private RecyclerView horizontalInstagramList;
    private HorizontalInstagramAdapter horizontalInstagramAdapter;
    private ArrayList<InstagramMedia> photos;
    private AspectRatio aspectRatio;
    private MaterialButton loginButton;
    private TextView instagramTextMessage;
    private TextView errorMessage;
    private MaterialButton retryButton;
    private ProgressBar progressBar;
    private DialogOpenerListener dialogOpenerListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instagram_images, container, false);
        if (getArguments() != null)
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        horizontalInstagramList = rootView.findViewById(R.id.horizontal_instagram_list);
        loginButton = rootView.findViewById(R.id.instagram_login_button);
        instagramTextMessage = rootView.findViewById(R.id.instagram_msg_text_view);
        retryButton = rootView.findViewById(R.id.retry_button);
        progressBar = rootView.findViewById(R.id.progress_bar);
        errorMessage = rootView.findViewById(R.id.message);

        horizontalInstagramList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        horizontalInstagramAdapter = new HorizontalInstagramAdapter(this);
        horizontalInstagramList.setAdapter(horizontalInstagramAdapter);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in page is a dialog over the host, which keeps the sheet open while it
                // shows.
                if (dialogOpenerListener != null)
                    dialogOpenerListener.isDialogVisible(true);
                InstagramApp.getInstance().authorize(getActivity(), BottomSheetInstagramListFragment.this);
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
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DialogOpenerListener) {
            dialogOpenerListener = (DialogOpenerListener) getActivity();
        }
        // A stored token loads the photos at once; otherwise the user signs in first.
        if (InstagramApp.getInstance().hasAccessToken()) {
            fetchPhotos();
        } else {
            displayInstagramButton(true);
        }
    }

    private void fetchPhotos() {
        displayInstagramButton(false);
        progressBar.setVisibility(View.VISIBLE);
        InstagramApp.getInstance().fetchMedia(this);
    }

    @Override
    public void onSignedIn() {
        if (dialogOpenerListener != null)
            dialogOpenerListener.isDialogVisible(false);
        if (!isAdded())
            return;
        errorMessage.setVisibility(View.GONE);
        fetchPhotos();
    }

    @Override
    public void onSignInCancelled() {
        if (dialogOpenerListener != null)
            dialogOpenerListener.isDialogVisible(false);
        if (!isAdded())
            return;
        showMessage(getString(R.string.instagram_login_cancel));
    }

    @Override
    public void onSignInFailed() {
        if (dialogOpenerListener != null)
            dialogOpenerListener.isDialogVisible(false);
        if (!isAdded())
            return;
        showMessage(getString(R.string.something_went_wrong));
    }

    @Override
    public void onMediaFetched(ArrayList<InstagramMedia> photos) {
        // The answer may arrive after the sheet has been closed.
        if (!isAdded())
            return;
        this.photos = photos;
        progressBar.setVisibility(View.GONE);
        if (photos.size() != 0) {
            horizontalInstagramList.setVisibility(View.VISIBLE);
            horizontalInstagramAdapter.setList(photos);
        } else {
            horizontalInstagramList.setVisibility(View.GONE);
            showMessage(getString(R.string.no_instagram_photos));
        }
    }

    @Override
    public void onSignInRequired() {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        horizontalInstagramList.setVisibility(View.GONE);
        displayInstagramButton(true);
    }

    @Override
    public void onMediaFailed(String message) {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        horizontalInstagramList.setVisibility(View.GONE);
        showMessage(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void imageClickListener(int position) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.putExtra("image", photos.get(position).getMediaUrl());
        intent.putExtra(ASPECT_RATIO, aspectRatio);
        getActivity().startActivity(intent);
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
}
