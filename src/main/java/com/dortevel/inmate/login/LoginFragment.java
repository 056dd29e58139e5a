/*
 * Collects email and password, validates them locally and passes valid input to LoginPresenter,
 * which answers through the LoginContract.View methods. onSuccessfulLogin opens HomeActivity and
 * finishes the host. Google sign-in goes through GoogleSignInClient: any account already signed in
 * is signed out before the sign-in intent launches, the result comes back in onActivityResult, and
 * the account details go to the presenter's Google login call. The fragment is retained, so the
 * presenter survives configuration changes, while the overlay state and Google flag are saved in
 * the instance state and reapplied when the view is rebuilt.
 */
package com.dortevel.inmate.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.forgotPassword.ForgotPasswordFragment;
import com.dortevel.inmate.login.signup.SignUpFragment;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

/**
 * Fragment class for inmate login
 */
public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener {
    private final String TAG = LoginFragment.class.getSimpleName();
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String GOOGLE_VISIBLE = "google_visible";
    /**
     * Request code that ties onActivityResult back to the Google sign-in intent.
     */
    private static final int RC_SIGN_IN = 101;
    private View rootView;
    private LoginPresenter loginPresenter;
    private TextView signUpText, forgetPasswordTextView;
    private TextInputEditText emailIdEditText, passwordEditText;
    private TextInputLayout emailIdContainer, passwordContainer;
    private MaterialButton loginButton;
    private LinearLayout googleLoginButton;
    private FrameLayout progressBarGroup;
    private Snackbar snackbar;
    private String loginType = "";
    private boolean isProgressBarVisible = false;
    /**
     * When restored as true, onCreateView launches Google sign-in again.
     */
    private boolean isGoogleVisible = false;
    private GoogleSignInClient googleSignInClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps loginPresenter across configuration changes, so
        // initializePresenter only rebinds the view afterwards.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "on create");
        // Restores the flags before the views are built so that the overlay visibility set below
        // can use them.
        getValueFromSavedInstance(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        signUpText = (TextView) rootView.findViewById(R.id.login_sign_up_text_button);
        emailIdEditText = (TextInputEditText) rootView.findViewById(R.id.login_email_edit_text);
        passwordEditText = (TextInputEditText) rootView.findViewById(R.id.login_password_edit_text);
        emailIdContainer = (TextInputLayout) rootView.findViewById(R.id.login_email_container);
        passwordContainer = (TextInputLayout) rootView.findViewById(R.id.login_password_container);
        forgetPasswordTextView = (TextView) rootView.findViewById(R.id.login_forget_password_text_button);
        loginButton = (MaterialButton) rootView.findViewById(R.id.login_button);
        googleLoginButton = (LinearLayout) rootView.findViewById(R.id.login_google_button);
        progressBarGroup = (FrameLayout) rootView.findViewById(R.id.progress_bar_view);
        if (isProgressBarVisible){
            progressBarGroup.setVisibility(View.VISIBLE);
        }else {
            progressBarGroup.setVisibility(View.GONE);
        }
        // Asks for an ID token for the server client id plus the email, so the account returned
        // after sign-in carries both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(InmateApplication.getInstance(),gso);
        setListeners();
        initializePresenter();
        // Runs after initializePresenter so that a sign-in result started here has a presenter to
        // reach.
        if (isGoogleVisible){
            onGoogleLoginClicked();
        }
        return rootView;
    }

    private void getValueFromSavedInstance(Bundle savedInstanceState){
        // With no saved state both flags keep their current values, which on a retained instance
        // may come from the earlier view.
        if (savedInstanceState!=null){
            isProgressBarVisible=savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE,false);
            isGoogleVisible=savedInstanceState.getBoolean(GOOGLE_VISIBLE,false);
        }
    }

    private void setListeners() {
        signUpText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        addTextChangeListener(emailIdEditText, emailIdContainer);
        addTextChangeListener(passwordEditText, passwordContainer);
    }

    /**
     * Creates, attaches and starts the presenter only once per fragment instance; later view
     * recreations just point it at this fragment again.
     */
    private void initializePresenter() {
        if (loginPresenter==null) {
            loginPresenter = new LoginPresenter();
            loginPresenter.onAttachView();
            loginPresenter.start();
        }
        loginPresenter.setView(this);
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the keyboard and clears focus from both fields, whatever the
        // target.
        Utility.hideKeyboard(getActivity());
        emailIdEditText.clearFocus();
        passwordEditText.clearFocus();
        switch (view.getId()) {
            // Sign-up and forgot-password screens are added over this fragment and pushed on the
            // back stack, so Back returns to the login form.
            case R.id.login_sign_up_text_button:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.loginContainer, new SignUpFragment())
                        .addToBackStack(SignUpFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            case R.id.login_forget_password_text_button:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.loginContainer, new ForgotPasswordFragment())
                        .addToBackStack(ForgotPasswordFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            case R.id.login_google_button:
                isGoogleVisible = true;
                onGoogleLoginClicked();
                break;
            // Checks run in order and stop at the first problem: empty email, an email rejected by
            // Rules.isEmailValid, then empty password. For example, an empty email with an empty
            // password shows only the email error. Only input that passes all three reaches the
            // presenter.
            case R.id.login_button:
                String emailId = emailIdEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (emailId.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                } else if (!Rules.isEmailValid(emailId)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                } else if (password.isEmpty()) {
                    passwordContainer.setError(getString(R.string.empty_password));
                } else {
                    loginPresenter.makeLoginCall(emailId, password);
                }
                break;
        }
    }

    /**
     * Clears the Google flag and overlay, then opens HomeActivity and finishes the host, so Back
     * does not return to the login screen.
     */
    @Override
    public void onSuccessfulLogin() {
        isGoogleVisible =false;
        displayLoadingProgressBar(false);
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().finish();
    }

    @Override
    public void displayLoadingProgressBar(boolean showLoadingProgressBar) {
        if (showLoadingProgressBar) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Short snackbar that also hides the progress overlay; any snackbar already shown is dismissed
     * first so only one is visible.
     */
    @Override
    public void showMessage(String message) {
        displayLoadingProgressBar(false);
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        snackbar = Snackbar.make(emailIdContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    /**
     * Indefinite snackbar whose Retry action dismisses it and calls the presenter's retryApi;
     * unlike showMessage, it leaves the overlay as it is.
     */
    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        snackbar = Snackbar.make(emailIdContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                loginPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    /**
     * Dismisses any snackbar and detaches the presenter; with a retained instance this runs only
     * on real destruction, not on rotation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null)
            snackbar.dismiss();
        loginPresenter.onDetachView();
    }

    /**
     * Clears a field's error and its reserved space as soon as its text changes, so a validation
     * message lasts only until the next edit.
     */
    private void addTextChangeListener(final TextInputEditText view, final TextInputLayout container) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (container.getError() != null) {
                        container.setError(null);
                        container.setErrorEnabled(false);
                    }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Clears the flag and shows the overlay before launching. When an account is already signed
     * in, the intent is launched only after sign-out completes. Exceptions are printed, not
     * rethrown.
     */
    private void onGoogleLoginClicked(){
        try {
            isGoogleVisible = false;
            displayLoadingProgressBar(true);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(InmateApplication.getInstance());
            if (account !=null){
                Log.d("Google","Already Logged In");
                googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
            }else {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result hides the overlay, and for the Google request code it also shows a
        // toast. An OK Google result is unpacked, and getResult throws ApiException on failure,
        // which hides the overlay and logs the status code.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == RC_SIGN_IN){
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onGoogleLoggedIn(account);
                } catch (ApiException e) {
                    displayLoadingProgressBar(false);
                    Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                }
            }
        }else {
            displayLoadingProgressBar(false);
            if (requestCode == RC_SIGN_IN){
                Utility.showToast("Google login failed at this time!");
            }
        }
    }

    /**
     * Sends id, email, photo URL (an empty string when absent), given name and family name to the
     * presenter; the overlay stays up until the presenter responds.
     */
    private void onGoogleLoggedIn(GoogleSignInAccount account){
        String id = account.getId();
        String email = account.getEmail();
        String profile_picture = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        String name = account.getGivenName();
        String lastName = account.getFamilyName();
        loginPresenter.makeGoogleLoginCall(email,id,profile_picture,name,lastName);
    }

    /**
     * Saves whether the overlay is currently shown, plus the Google flag, for
     * getValueFromSavedInstance to read back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility()== View.VISIBLE);
        outState.putBoolean(GOOGLE_VISIBLE, isGoogleVisible);

        super.onSaveInstanceState(outState);
    }
}
