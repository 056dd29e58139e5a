/*
 * Horizontal preview strip of albums behind a Facebook login. onCreate creates the callback
 * manager, and onCreateView builds a new presenter (limit "10", no pagination) and the views.
 * onActivityCreated then wires the login button, and either fetches at once with an active token
 * or shows the login prompt. Login results arrive in onActivityResult and are forwarded to the
 * callback manager, which runs the registered callback. Album taps and "view more" open
 * AlbumDetailActivity with an "albumData" bundle, and onStop detaches the view from the presenter.
 */
package com.dortevel.inmate.facebookImages.album;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.facebookImages.AlbumDetailActivity;
import com.dortevel.inmate.facebookImages.FbAlbumItem;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;

public class BottomSheetFacebookAlbumListFragment extends Fragment implements
        HorizontalFacebookAdapter.ItemClickListener,
        FacebookAlbumContract.View,
        Constant {
    /**
     * The whole exception toString() is compared with this text to tell a lost connection apart
     * from other login errors.
     */
    private static final String NO_INTERNET = "CONNECTION_FAILURE: CONNECTION_FAILURE";
    private static final String EMAIL = "email";
    private static final String USER_PHOTOS = "user_photos";
    private RecyclerView horizontalFacebookList;
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;
    private HorizontalFacebookAdapter horizontalFacebookAdapter;
    private CallbackManager facebookCallbackManager;
    private AspectRatio aspectRatio;
    private MaterialButton retryButton;
    private static final String ASPECT_RATIO = "aspect_ratio";
    private LoginButton facebookLoginButton;
    private TextView facebookTextMessage;
    private TextView errorMessage;
    /**
     * This is set only when the host activity implements DialogOpenerListener. initializeFacebook
     * calls it without a null check, so the host must implement it.
     */
    private DialogOpenerListener dialogOpenerListener;
    private Snackbar snackbar;
    private FacebookAlbumPresenter facebookAlbumPresenter;
    private ProgressBar progressBar;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once in onCreate, so the same manager is registered with the login button and
        // receives the forwarded onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new presenter is made for each view. It fetches ten per request without pagination,
        // unlike the full-screen list's 100 with pagination.
        facebookAlbumPresenter = new FacebookAlbumPresenter();
        facebookAlbumPresenter.setView(this);
        facebookAlbumPresenter.setLimit("10");
        facebookAlbumPresenter.start();
        facebookAlbumPresenter.setPagination(false);
        rootView = inflater.inflate(R.layout.fragment_facebook_images, container, false);
        if (getArguments() != null)
            aspectRatio = getArguments().getParcelable(ASPECT_RATIO);
        horizontalFacebookList = rootView.findViewById(R.id.horizontal_facebook_list);
        facebookLoginButton = rootView.findViewById(R.id.login_button);
        facebookTextMessage = rootView.findViewById(R.id.facebook_msg_text_view);
        retryButton = rootView.findViewById(R.id.retry_button);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorMessage = rootView.findViewById(R.id.message);

        horizontalFacebookList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        horizontalFacebookAdapter = new HorizontalFacebookAdapter(this);
        horizontalFacebookList.setAdapter(horizontalFacebookAdapter);
        // Retry shows the spinner, then calls fetchAlbums. The result comes back through
        // setAlbumList or showApiErrorMessage.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayLoadingProgressBar(true);
                facebookAlbumPresenter.fetchAlbums();
            }
        });
        return rootView;
    }

    private void initializeFacebook() {
        // The flag is set to true first. Each login callback and the active-token branch set it
        // back to false, but it stays true while the login button is shown.
        dialogOpenerListener.isDialogVisible(true);
        // The login flow starts from this fragment, so its result is delivered to this fragment's
        // onActivityResult.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(Arrays.asList(EMAIL, USER_PHOTOS));
        facebookLoginButton.registerCallback(
                facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The error text from an earlier cancel or failure is hidden before albums
                        // are loaded.
                        dialogOpenerListener.isDialogVisible(false);
                        errorMessage.setVisibility(View.INVISIBLE);
                        facebookAlbumPresenter.fetchAlbums();
                    }

                    @Override
                    public void onCancel() {
                        dialogOpenerListener.isDialogVisible(false);
                        showMessage(getString(R.string.fb_login_cancel));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        dialogOpenerListener.isDialogVisible(false);
                        if (exception != null) {
                            // Only an exact match shows the no-internet text. Any other error, or
                            // a null exception, shows the generic message.
                            if (exception.toString().equals(NO_INTERNET)) {
                                showMessage(getString(R.string.internet_not_available));
                            } else
                                showMessage(getString(R.string.something_went_wrong));
                        } else
                            showMessage(getString(R.string.something_went_wrong));
                    }
                }
        );
        // With an active token, login is skipped and images are fetched at once. Otherwise the
        // login prompt stays visible until a callback fires.
        if (AccessToken.isCurrentAccessTokenActive()) {
            dialogOpenerListener.isDialogVisible(false);
            displayLoadingProgressBar(true);
            facebookAlbumPresenter.fetchImages(facebookCallbackManager);
        } else {
            displayFacebookButton(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast is made only when the activity implements the listener.
        if (getActivity() instanceof DialogOpenerListener) {
            dialogOpenerListener = (DialogOpenerListener) getActivity();
        }
        // This runs after the activity exists, so dialogOpenerListener is already set, and again
        // whenever the activity is recreated.
        initializeFacebook();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is logged at error level with its request and result codes.
        Log.e("facebook", "request code: " + requestCode + " result code: " + resultCode);
        // Without this forwarding, the login button's onSuccess, onCancel and onError would never
        // run.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void albumClickListener(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("albumId", fbAlbumItemArrayList.get(position).getAlbumId());
        // A non-numeric count makes Integer.valueOf throw NumberFormatException before the
        // activity starts.
        bundle.putInt("count", Integer.valueOf(fbAlbumItemArrayList.get(position).getAlbumCount()));
        bundle.putParcelable(ASPECT_RATIO, aspectRatio);
        bundle.putString("album_name", fbAlbumItemArrayList.get(position).getAlbumName());
        // With false, AlbumDetailActivity shows a PhotoListFragment that uses this bundle directly
        // as its arguments.
        bundle.putBoolean("isViewMore", false);
        Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
        intent.putExtra("albumData", bundle);
        startActivity(intent);
    }

    @Override
    public void setPresenter(FacebookAlbumContract.Presenter presenter) {

    }

    @Override
    public void setAlbumList(ArrayList<FbAlbumItem> albumList) {
        // The list is stored even when it is null, and albumClickListener indexes it later.
        this.fbAlbumItemArrayList = albumList;
        horizontalFacebookList.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        // A null or empty result hides the strip and shows the no-photos text. Otherwise the retry
        // button and error text were already hidden above.
        if (albumList != null && albumList.size() != 0)
            horizontalFacebookAdapter.setList(albumList);
        else {
            horizontalFacebookList.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(getString(R.string.no_fb_photos));
        }
    }

    @Override
    public void displayFacebookButton(boolean displayButton) {
        if (displayButton) {
            facebookTextMessage.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.VISIBLE);
        } else {
            facebookTextMessage.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewMoreClickListener() {
        Bundle bundle = new Bundle();
        // With true, AlbumDetailActivity opens the full album list and passes it only the aspect
        // ratio.
        bundle.putBoolean("isViewMore", true);
        bundle.putParcelable(ASPECT_RATIO, aspectRatio);
        Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
        intent.putExtra("albumData", bundle);
        startActivity(intent);
    }

    @Override
    public void displayLoadingProgressBar(boolean display) {
        if (display)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Unlike showApiErrorMessage, this leaves the strip, login controls and retry button
     * unchanged.
     */
    private void showMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    @Override
    public void showApiErrorMessage(String message) {
        // The strip and login controls are hidden so that only the message and the retry button
        // remain.
        horizontalFacebookList.setVisibility(View.GONE);
        facebookLoginButton.setVisibility(View.GONE);
        facebookTextMessage.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // The view is detached when the fragment stops. The next onCreateView creates and attaches
        // a new presenter.
        facebookAlbumPresenter.onDetachView();
        super.onStop();
    }
}
