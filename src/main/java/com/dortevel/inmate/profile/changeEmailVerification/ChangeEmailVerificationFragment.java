/*
 * Shows a screen where the user enters an email address and a code, checks both locally, and
 * passes them to a ChangeEmailVerificationPresenter that makes the network calls and reports back
 * through the View callbacks. onCreateView binds the widgets, wires the listeners, fills the email
 * from the fragment arguments, restores the loading overlay and then binds the presenter, in that
 * order, because each later step uses the widgets found first. The instance is retained across
 * configuration changes, so the presenter field survives and is only rebound to the fragment, not
 * rebuilt. A successful verification logs the user out and restarts the app at the login screen.
 */
package com.dortevel.inmate.profile.changeEmailVerification;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

public class ChangeEmailVerificationFragment extends Fragment implements ChangeEmailVerificationContract.View, View.OnClickListener {

    private final String TAG = ChangeEmailVerificationFragment.class.getSimpleName();
    /**
     * Bundle key under which the loading overlay's visibility is saved and read back.
     */
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    private Prefs sharedPreferences;
    private View rootView;
    private TextInputLayout emailIdContainer, activationCodeContainer;
    private TextInputEditText emailIdEditText, activationCodeEditText;
    private MaterialButton verifyButton;
    private TextView resendActivationButton;
    private FrameLayout progressBarGroup;

    private ImageView backButton;
    private ChangeEmailVerificationPresenter changeEmailVerificationPresenter;
    /**
     * Holds the overlay state read from the saved bundle; because the instance is retained, it
     * also keeps its last value when no bundle is supplied.
     */
    private boolean isProgressBarVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, and with it the presenter and its pending requests, alive
        // across configuration changes, so onDestroy runs only when the fragment is finally
        // removed.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        sharedPreferences=Prefs.getInstance();
        rootView = inflater.inflate(R.layout.fragment_change_email_verification, container, false);
        emailIdContainer = rootView.findViewById(R.id.sign_up_email_id_container);
        activationCodeContainer = rootView.findViewById(R.id.activationCodeContainer);
        emailIdEditText = rootView.findViewById(R.id.emailAddressText);
        activationCodeEditText = rootView.findViewById(R.id.activationCodeText);
        verifyButton = rootView.findViewById(R.id.verifyButton);
        resendActivationButton = rootView.findViewById(R.id.resendActivationTextButton);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        // The overlay starts hidden, and getValueFromSaveInstance may show it again.
        progressBarGroup.setVisibility(View.GONE);

        setListeners();
        // Must run after the findViewById calls above, since it writes to the email widget found
        // there.
        getValueFromIntent();
        getValueFromSaveInstance(savedInstanceState);
        initializePresenter();
        return rootView;
    }

    private void setListeners() {
        addTextChangeListener(emailIdEditText, emailIdContainer);
        addTextChangeListener(activationCodeEditText, activationCodeContainer);

        verifyButton.setOnClickListener(this);
        resendActivationButton.setOnClickListener(this);
    }

    private void getValueFromIntent() {
        if (getArguments() != null) {
            String email = getArguments().getString("EMAIL_ID");
            if (email != null && (!email.isEmpty()) && (emailIdEditText.getText() == null || emailIdEditText.getText().toString().isEmpty())) {
                emailIdEditText.setText(email);
                emailIdEditText.setEnabled(false);
            }
        }
    }

    private void getValueFromSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }
        // The overlay is shown again when a request was running at save time, for example a
        // rotation during a network call, and stays up until a presenter callback hides it.
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }

    }

    private void initializePresenter() {
        // The presenter is created, started and attached only once per retained instance: start
        // builds the network and preference objects, and onAttachView creates the container that
        // every observer adds its subscription to.
        if(changeEmailVerificationPresenter == null) {
            changeEmailVerificationPresenter = new ChangeEmailVerificationPresenter();
            changeEmailVerificationPresenter.start();
            changeEmailVerificationPresenter.onAttachView();
        }
        // Rebinding on every view creation points the presenter at this fragment, whose widget
        // fields now refer to the newly inflated layout.
        changeEmailVerificationPresenter.setView(this);
    }


    @Override
    public void onNoInternetConnection() {
        Snackbar.make(rootView, R.string.internet_not_available, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void displayLoadingProgressBar(boolean value) {
        if (value) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }else{
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOTPSentSuccessfulDialogue(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onEmailVerifyFail(String errorMessage) {
        Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onChangeEmailVerifySuccessful(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
        displayLoadingProgressBar(false);
        Utility.hideKeyboard(getActivity());
        // Clears the stored login before the login screen opens.
        sharedPreferences.logoutUser();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flags set by addFlags, so the intent carries NEW_TASK and
        // CLEAR_TASK, which start LoginActivity in a fresh task with the existing activities
        // removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onException(Exception e) {
        Log.e(TAG, e.getMessage());
    }

    @Override
    public void onClick(View v) {

        // Both branches first check that the email is non-empty and then its format through
        // Rules.isEmailValid; the first check that fails sets an error on its field, and no
        // request is made.
        switch (v.getId()) {

            case R.id.resendActivationTextButton:
                String email = emailIdEditText.getText().toString();
                if (email.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                } else if (!Rules.isEmailValid(email)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                } else {
                    // The address field is locked before the request, so the later verification
                    // sends the same address that the code was requested for.
                    emailIdEditText.setEnabled(false);
                    changeEmailVerificationPresenter.makeResendActivationCodeCall(email);
                }
                break;

            case R.id.verifyButton:
                email = emailIdEditText.getText().toString();
                String otp = activationCodeEditText.getText().toString();

                if (email.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                } else if (!Rules.isEmailValid(email)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                } else if (otp.isEmpty()) {
                    activationCodeContainer.setError(getString(R.string.empty_activation_code));
                } else if (otp.length() < 4) {
                    activationCodeContainer.setError(getString(R.string.activation_code_length));
                } else {
                    changeEmailVerificationPresenter.makeVerifyChangeEmailCall(email, otp);
                }
                break;


        }
    }

    private void addTextChangeListener(final TextInputEditText editText, final TextInputLayout editContainer) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears a shown error as soon as the user edits that field;
                // setErrorEnabled(false) also removes the space reserved for the error text.
                if(editContainer.getError() != null){
                    editContainer.setError(null);
                    editContainer.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the overlay's actual visibility rather than the field, since the presenter shows
        // and hides the overlay directly.
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's pending subscriptions so no result reaches this fragment after
        // it is destroyed.
        changeEmailVerificationPresenter.onDetachView();
    }

}
