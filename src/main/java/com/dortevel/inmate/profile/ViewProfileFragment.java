/*
 * Shows the user's profile and a menu, and acts as the view for a ProfilePresenter. The fragment
 * instance is retained across configuration changes, so each onCreateView detaches the old
 * presenter, builds a new one and binds the fresh layout. It then shows the profile it already
 * holds, from the retained field or the saved state, or asks the presenter to load it. Loaded data
 * fills the name, email and round image and is copied into preferences. Menu taps open other
 * screens. Logout clears stored data and external sign-ins before starting the login screen in a
 * fresh task.
 */
package com.dortevel.inmate.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.instagramImages.InstagramApp;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.order.OrderListActivity;
import com.dortevel.inmate.profile.changeEmail.ChangeEmailActivity;
import com.dortevel.inmate.profile.changePassword.ChangePasswordActivity;
import com.dortevel.inmate.profile.editProfile.EditProfileFragment;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

public class ViewProfileFragment extends Fragment implements ProfileContract.View, View.OnClickListener {

    /**
     * Key used both for the saved instance state and for the argument passed to the edit screen.
     */
    private final String PROFILE_DATA = "profile_data";
    private ProfilePresenter profilePresenter;

    /**
     * The last profile shown. Because the instance is retained, it survives a rotation; it is also
     * written to the saved state.
     */
    private Profile profileData;
    private Prefs sharedPreferences;
    private Snackbar snackbar;
    private View rootView;
    private ImageView editProfileButton;
    private ImageView profileImage;
    private TextView profileName;
    private TextView profileEmail;
    private View saveView;
    private View myOrderView;
    private View logoutView;
    private View changePasswordView;
    private View changeEmailView;
    private ConstraintLayout noInternetViewContainer;
    private FrameLayout progressBarGroup;
    /**
     * Spinning placeholder shown in the image view while Glide loads the picture.
     */
    private CircularProgressDrawable circularProgressDrawable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its profileData and presenter fields, across configuration
        // changes; only the view hierarchy is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fresh presenter per view; the previous one is detached before it is replaced.
        if (profilePresenter != null) {
            // Disposes the old presenter's pending calls so they can't update views from the
            // previous layout.
            profilePresenter.onDetachView();
        }
        profilePresenter = new ProfilePresenter();
        rootView = (View) inflater.inflate(R.layout.view_profile_fragment, container, false);

        editProfileButton = rootView.findViewById(R.id.edit_Profile_icon);
        profileImage = rootView.findViewById(R.id.profile_image_view);
        profileName = rootView.findViewById(R.id.name_text_view);
        profileEmail = rootView.findViewById(R.id.email_text_view);
        saveView = rootView.findViewById(R.id.save_view);
        myOrderView = rootView.findViewById(R.id.my_order_view);
        logoutView = rootView.findViewById(R.id.logout_view);
        changePasswordView = rootView.findViewById(R.id.change_password_view);
        changeEmailView = rootView.findViewById(R.id.change_email_view);
        noInternetViewContainer = rootView.findViewById(R.id.no_internet_view_container);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);

        // The order matters. setView, onAttachView and start must all run before setProfileData
        // can call viewProfileCall, which uses the view, the disposable container and the network
        // client.
        profilePresenter.setView(this);
        profilePresenter.onAttachView();
        profilePresenter.start();

        // A stroke width of 5 and a centre radius of 30 set the spinner's size. start begins its
        // animation, which setViewProfileImage stops when there is no image.
        circularProgressDrawable = new CircularProgressDrawable(getActivity());
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // Restored state, when present, replaces the retained profileData; setProfileData then
        // decides whether a network call is needed.
        getValueFromSavedStateInstance(savedInstanceState);
        setListeners();
        initializePresenter();
        setProfileData();

        return rootView;
    }

    private void getValueFromSavedStateInstance(Bundle bundle) {
        if (bundle != null) {
            profileData = bundle.getParcelable(PROFILE_DATA);
        }
    }

    private void setListeners() {
        sharedPreferences = Prefs.getInstance();
        editProfileButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        myOrderView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        changeEmailView.setOnClickListener(this);
        // The offline layout's try-again button reissues the profile request; the layout is hidden
        // again only once a profile is shown.
        noInternetViewContainer.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePresenter.retryApi();
            }
        });
    }


    private void initializePresenter() {
        if (profilePresenter == null) {
            profilePresenter = new ProfilePresenter();
            profilePresenter.onAttachView();
            profilePresenter.start();
        }
        profilePresenter.setView(this);
    }

    /**
     * A profile already held is shown without contacting the server; otherwise the presenter loads
     * it and, on success, calls setViewProfile.
     */
    private void setProfileData() {
        if (profileData != null) {
            setViewProfile(profileData);
        } else {
            profilePresenter.viewProfileCall();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_Profile_icon:
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                Bundle bundle = new Bundle();
                // The current profile goes to the edit screen under PROFILE_DATA; it is null if
                // nothing has loaded yet.
                bundle.putParcelable(PROFILE_DATA, profileData);
                editProfileFragment.setArguments(bundle);
                // Replaces the activity's container and adds to the back stack so Back returns
                // here. commitAllowingStateLoss doesn't throw if the activity state was already
                // saved.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, editProfileFragment)
                        .addToBackStack(EditProfileFragment.class.getName())
                        .commitAllowingStateLoss();
                break;

            case R.id.save_view:
                startActivity(new Intent(getActivity(), SavedItemListActivity.class));
                break;

            case R.id.my_order_view:
                startActivity(new Intent(getActivity(), OrderListActivity.class));
                break;

            case R.id.logout_view:
                logoutApp();
                break;

            case R.id.change_email_view:
                startActivity(new Intent(getActivity(), ChangeEmailActivity.class));
                break;

            case R.id.change_password_view:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;

            default:
                break;

        }
    }

    @Override
    public void setViewProfile(Profile profile) {
        // Stored before the null check, so a null profile clears the held data and leaves the
        // views as they were.
        profileData = profile;
        if (profileData != null) {
            // The guest label appears only when both names are empty. For example, a first name
            // with an empty last name shows getFullName, not guest.
            if (profile.getFirstName().isEmpty() && profile.getLastName().isEmpty()) {
                profileName.setText(R.string.guest);
            } else {
                profileName.setText(profile.getFullName());
            }

            profileEmail.setText(profile.getEmailID());
            setViewProfileImage(profile.getProfileImage());
            saveDataInPreferences(profile);

        }
    }

    private void setViewProfileImage(String imageUrl) {
        // This runs only after a profile has loaded, so here the loading and offline states end.
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // A 1-pixel padding on each side and circleCrop give the round image; the spinner
            // stays in the image view as a placeholder until the picture arrives.
            profileImage.setPadding(1, 1, 1, 1);
            GlideApp.with(getContext())
                    .load(imageUrl)
                    .placeholder(circularProgressDrawable)
                    .circleCrop()
                    .into(profileImage);
        } else {
            // With no image URL nothing is loaded, so the spinner's animation is stopped.
            circularProgressDrawable.stop();
        }

    }

    private void saveDataInPreferences(Profile profile) {
        // Names are always saved, even when empty. The image is saved only when present, so an
        // image saved earlier is kept when the server sends none.
        sharedPreferences.saveUserFirstName(profile.getFirstName());
        sharedPreferences.saveUserLastName(profile.getLastName());
        if (profile.getProfileImage() != null && !profile.getProfileImage().isEmpty()) {
            sharedPreferences.saveUserProfileImage(profile.getProfileImage());
        }
    }

    private void logoutApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // setCancelable(false) means the dialog can't be dismissed with Back or by tapping
        // outside, so the user must choose Yes or No.
        builder.setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(InmateApplication.getInstance());
                        // signed in with Google: sign out there first
                        if (account != null) {
                            logoutFromGoogle();
                        } else {
                            // Stored user data is cleared before the login screen is opened.
                            sharedPreferences.logoutUser();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // setFlags replaces the flag added on the line before, so the login
                            // screen starts as a new task with the current task cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                            // Facebook and Instagram tokens are cleared inside a try whose
                            // exceptions are ignored, so the activity is still finished
                            // afterwards.
                            try {
                                AccessToken.setCurrentAccessToken(null);
                                if (InstagramApp.getInstance() != null) {
                                    InstagramApp.getInstance().resetAccessToken();
                                }
                            } catch (Exception e) {

                            }
                            getActivity().finish();
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    private void logoutFromGoogle() {
        // Options with the server client id and the email scope give a client for the Google
        // sign-in; signOut then runs asynchronously.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(InmateApplication.getInstance(), gso);
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // An OnCompleteListener runs whether sign-out succeeded or failed, so the
                        // local logout always goes ahead.
                        sharedPreferences.logoutUser();
                        // after sign out redirect to login activity
                        Intent intent = new Intent(InmateApplication.getInstance(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The application context is used because the fragment may be detached
                        // before sign-out finishes.
                        InmateApplication.getInstance().startActivity(intent);
                        try {
                            AccessToken.setCurrentAccessToken(null);
                            if (InstagramApp.getInstance() != null) {
                                InstagramApp.getInstance().resetAccessToken();
                            }
                        } catch (Exception e) {

                        }
                        // getActivity can return null here once the fragment has been detached
                        // during sign-out.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayLoadingProgressBar(boolean flag) {
        if (flag) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        displayLoadingProgressBar(false);
        // Any earlier snackbar is dismissed first so only one is on screen at a time; each is
        // anchored to the edit button.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(editProfileButton, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // The bar stays until the user acts; Retry reissues the profile request and dismisses it.
        // The progress bar isn't hidden here, so callers hide it first, as the presenter's error
        // handlers do.
        snackbar = Snackbar.make(editProfileButton, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the held profile, which may be null, under PROFILE_DATA so
        // getValueFromSavedStateInstance can restore it.
        outState.putParcelable(PROFILE_DATA, profileData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Disposes the presenter's pending subscriptions so a late response can't reach the views
        // of a destroyed fragment.
        profilePresenter.onDetachView();
    }

}
