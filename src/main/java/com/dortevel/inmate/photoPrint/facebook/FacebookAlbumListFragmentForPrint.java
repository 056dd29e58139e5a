/*
 * Shows the signed-in user's Facebook albums in a grid for choosing print photos, acting as the
 * view for FacebookAlbumPresenter. Once the view is built, onActivityCreated wires the login
 * button: with an active token the albums are fetched at once, and otherwise the login prompt
 * shows and a successful login triggers the fetch. Tapping an album opens
 * PrintFbAlbumDetailActivity for a result. When that returns, or when this fragment is destroyed,
 * the shared count on PhotoPrintActivity is pushed to the host's counter. Load failures replace
 * the grid with an error text and a retry button.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.dortevel.inmate.facebookImages.album.FacebookAlbumContract;
import com.dortevel.inmate.facebookImages.album.FacebookAlbumPresenter;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookAlbumListFragmentForPrint extends Fragment implements FacebookPrintAdapter.ItemClickListener, FacebookAlbumContract.View, Constant {

    private RecyclerView horizontalFacebookList;
    private FacebookPrintAdapter facebookPrintAdapter;
    private FacebookAlbumPresenter facebookAlbumPresenter;
    private TextView errorMessage, facebookTextMessage;
    private DialogOpenerListener dialogOpenerListener;
    private View rootView;
    /**
     * Carries login results from onActivityResult to the login button's callback. The instance
     * assigned in onCreateView is the one registered, because initializeFacebook runs after it.
     */
    private CallbackManager facebookCallbackManager;
    private static final String ASPECT_RATIO = "aspect_ratio";
    private AspectRatio aspectRatio;
    private ProgressBar progressBar;
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;
    private MaterialButton retryButton;
    private Snackbar snackbar;
    private static final String EMAIL = "email";
    private static final String USER_PHOTOS = "user_photos";
    private LoginButton facebookLoginButton;
    /**
     * Matched against the exception's toString to choose the no-internet message over the generic
     * one.
     */
    private static final String NO_INTERNET = "CONNECTION_FAILURE: CONNECTION_FAILURE";

    /**
     * Set in onAttach only when the host activity implements the interface; it stays null
     * otherwise.
     */
    private ImageClickCountListner imageClickCountListner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new presenter is built each time the view is created; it asks for up to 100 albums per
        // page, with pagination on, and is bound to this fragment as its view.
        facebookAlbumPresenter = new FacebookAlbumPresenter();
        facebookAlbumPresenter.setView(this);
        facebookAlbumPresenter.setLimit("100");
        facebookAlbumPresenter.start();

        facebookCallbackManager = CallbackManager.Factory.create();

        facebookAlbumPresenter.setPagination(true);
        rootView = inflater.inflate(R.layout.fragment_facebook_images_print, container, false);

        if (getArguments() != null) {
            aspectRatio = (AspectRatio) getArguments().getParcelable(ASPECT_RATIO);
        }
        horizontalFacebookList = (RecyclerView) rootView.findViewById(R.id.horizontal_facebook_list);
        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        facebookTextMessage = (TextView) rootView.findViewById(R.id.facebook_msg_text_view);
        retryButton = (MaterialButton) rootView.findViewById(R.id.retry_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        errorMessage = (TextView) rootView.findViewById(R.id.message);

        // The column count comes from a resource integer, so it can differ per configuration.
        horizontalFacebookList.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.list_item_span_number)));

        facebookPrintAdapter = new FacebookPrintAdapter(this);
        horizontalFacebookList.setAdapter(facebookPrintAdapter);

        // Retry shows the spinner before asking the presenter to fetch the albums again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayLoadingProgressBar(true);
                facebookAlbumPresenter.fetchAlbums();
            }
        });

        return rootView;
    }

    @Override
    public void setPresenter(FacebookAlbumContract.Presenter presenter) {

    }

    /**
     * Must run after onCreateView, because it uses the button and presenter built there.
     * setFragment makes the login flow deliver its result to this fragment's onActivityResult,
     * which forwards it to the callback manager.
     */
    private void initializeFacebook() {
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(Arrays.asList(EMAIL, USER_PHOTOS));
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                errorMessage.setVisibility(View.INVISIBLE);
                facebookAlbumPresenter.fetchAlbums();
            }

            @Override
            public void onCancel() {
                showMessage(getString(R.string.fb_login_cancel));
            }

            @Override
            public void onError(FacebookException exception) {
                if (exception != null) {
                    if (exception.toString().equals(NO_INTERNET)) {
                        showMessage(getString(R.string.internet_not_available));
                    } else {
                        showMessage(getString(R.string.something_went_wrong));
                    }
                } else {
                    showMessage(getString(R.string.something_went_wrong));
                }
            }
        });

        // An active token skips login: the spinner shows while the presenter fetches with the
        // callback manager. Without a token, the login prompt appears instead.
        if (AccessToken.isCurrentAccessTokenActive()) {
            displayLoadingProgressBar(true);
            facebookAlbumPresenter.fetchImages(facebookCallbackManager);
        } else {
            displayFacebookButton(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeFacebook();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10){
            Log.e("Ckeck image Count","Count");
            imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);
        } else {
            Log.e("facebook", "request code: " + requestCode + " result code: " + resultCode);
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void albumClickListener(int itemPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", itemPosition);
        bundle.putString("albumId", fbAlbumItemArrayList.get(itemPosition).getAlbumId());
        bundle.putInt("count", Integer.valueOf(fbAlbumItemArrayList.get(itemPosition).getAlbumCount()));
        bundle.putParcelable(ASPECT_RATIO, aspectRatio);
        bundle.putString("album_name", fbAlbumItemArrayList.get(itemPosition).getAlbumName());
        bundle.putBoolean("isViewMore", false);
        Intent intent = new Intent(getContext(), PrintFbAlbumDetailActivity.class);
        intent.putExtra("albumData", bundle);
        startActivityForResult(intent,10);
    }

    @Override
    public void setAlbumList(ArrayList<FbAlbumItem> albumList) {
        fbAlbumItemArrayList = albumList;
        horizontalFacebookList.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        if (albumList == null || albumList.size() == 0) {
            horizontalFacebookList.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(getString(R.string.no_fb_photos));
        } else {
            facebookPrintAdapter.setList(albumList);
        }
    }

    @Override
    public void displayFacebookButton(boolean isVisible) {
        if (isVisible) {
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
        bundle.putBoolean("isViewMore", true);
        bundle.putParcelable(ASPECT_RATIO, aspectRatio);

        Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
        intent.putExtra("albumData", bundle);
        startActivity(intent);

    }

    @Override
    public void displayLoadingProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        horizontalFacebookList.setVisibility(View.GONE);
        facebookLoginButton.setVisibility(View.GONE);
        facebookTextMessage.setVisibility(View.GONE);
        this.errorMessage.setVisibility(View.VISIBLE);
        this.errorMessage.setText(errorMessage);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        facebookAlbumPresenter.setView(this);
    }

    @Override
    public void onStop() {
        facebookAlbumPresenter.onDetachView();
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() instanceof ImageClickCountListner && imageClickCountListner == null ){
            imageClickCountListner = (ImageClickCountListner) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(imageClickCountListner != null)
            imageClickCountListner.imageCountDataToActivity(PhotoPrintActivity.imageCount);
    }
}
