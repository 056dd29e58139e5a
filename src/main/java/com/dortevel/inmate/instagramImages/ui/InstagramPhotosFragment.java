package com.dortevel.inmate.instagramImages.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.instagramImages.InstagramApp;
import com.dortevel.inmate.instagramImages.InstagramMedia;

import java.util.ArrayList;

/**
 * What the Instagram tabs share: a sign-in button while there is no Instagram token, the user's
 * photos once signed in, and the messages for a cancelled sign-in, no photos or a failure. Each
 * tab inflates its own layout and shows the photos in its own list.
 */
public abstract class InstagramPhotosFragment extends Fragment implements
        InstagramApp.AuthListener,
        InstagramApp.MediaListener {

    protected View rootView;
    protected ProgressBar progressBar;
    private View photoList;
    private MaterialButton loginButton;
    private TextView instagramTextMessage;
    private TextView errorMessage;
    private MaterialButton retryButton;

    /**
     * Finds the views both layouts hold and wires the sign-in and retry buttons.
     */
    protected void bindViews(View rootView, View photoList) {
        this.rootView = rootView;
        this.photoList = photoList;
        loginButton = rootView.findViewById(R.id.instagram_login_button);
        instagramTextMessage = rootView.findViewById(R.id.instagram_msg_text_view);
        retryButton = rootView.findViewById(R.id.retry_button);
        progressBar = rootView.findViewById(R.id.progress_bar);
        errorMessage = rootView.findViewById(R.id.message);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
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
    }

    /**
     * A stored token loads the photos at once; otherwise the user signs in first.
     */
    protected void showPhotosOrSignIn() {
        if (InstagramApp.getInstance().hasAccessToken()) {
            fetchPhotos();
        } else {
            displayInstagramButton(true);
        }
    }

    protected void signIn() {
        InstagramApp.getInstance().authorize(getActivity(), this);
    }

    /**
     * Called when the sign-in page has closed, whatever its outcome.
     */
    protected void onSignInClosed() {
    }

    /**
     * Shows the photos (at least one) in the tab's list.
     */
    protected abstract void showPhotos(ArrayList<InstagramMedia> photos);

    private void fetchPhotos() {
        displayInstagramButton(false);
        progressBar.setVisibility(View.VISIBLE);
        InstagramApp.getInstance().fetchMedia(this);
    }

    @Override
    public void onSignedIn() {
        onSignInClosed();
        if (!isAdded())
            return;
        errorMessage.setVisibility(View.GONE);
        fetchPhotos();
    }

    @Override
    public void onSignInCancelled() {
        onSignInClosed();
        if (!isAdded())
            return;
        showMessage(getString(R.string.instagram_login_cancel));
    }

    @Override
    public void onSignInFailed() {
        onSignInClosed();
        if (!isAdded())
            return;
        showMessage(getString(R.string.something_went_wrong));
    }

    @Override
    public void onMediaFetched(ArrayList<InstagramMedia> photos) {
        // The answer may arrive after the tab has been closed or replaced.
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        if (photos.size() != 0) {
            photoList.setVisibility(View.VISIBLE);
            showPhotos(photos);
        } else {
            photoList.setVisibility(View.GONE);
            showMessage(getString(R.string.no_instagram_photos));
        }
    }

    @Override
    public void onSignInRequired() {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        photoList.setVisibility(View.GONE);
        displayInstagramButton(true);
    }

    @Override
    public void onMediaFailed(String message) {
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        photoList.setVisibility(View.GONE);
        showMessage(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void displayInstagramButton(boolean displayButton) {
        int visibility = displayButton ? View.VISIBLE : View.GONE;
        instagramTextMessage.setVisibility(visibility);
        loginButton.setVisibility(visibility);
    }

    private void showMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
}
