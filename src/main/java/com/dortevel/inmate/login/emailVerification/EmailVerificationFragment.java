/*
 * Shows a screen where a user enters an email and an activation code to verify the address, or
 * asks for a new code. Input is checked locally first, and only valid input reaches
 * EmailVerificationPresenter. Results come back as snackbars; error snackbars stay until dismissed
 * and offer Retry, which calls retryApi. The fragment instance is retained, so the presenter
 * survives activity recreation, and progress bar visibility is written to the saved state and
 * restored when the view is rebuilt. The email field is disabled during a resend request and
 * enabled again by showMessage or showApiErrorMessage.
 */
package com.dortevel.inmate.login.emailVerification;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

public class EmailVerificationFragment extends Fragment implements EmailVerificationContract.View , View.OnClickListener {

    private final String TAG = EmailVerificationFragment.class.getSimpleName();

    /**
     * PROGRESS_BAR_VISIBLE is the saved-state key; EMAIL_ID is the key read from the fragment
     * arguments.
     */
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String EMAIL_ID = "email_id";

    private MaterialButton verifyButton;
    private TextInputLayout emailIdContainer;
    private TextInputLayout activationCodeContainer;
    private TextInputEditText emailIdEditText;
    private TextInputEditText activationCodeEditText;

    private TextView resendActivationButton;
    private FrameLayout progressBarGroup;
    private ImageView backButton;

    /**
     * The arguments overwrite it each time the view is created.
     */
    String emailId = "";

    private View rootView;
    /**
     * Created once in initializePresenter and kept across recreation by the retained instance.
     */
    private EmailVerificationPresenter emailVerificationPresenter;
    /**
     * Holds the message or error snackbar currently shown, so a newer one can dismiss it. The
     * confirmation snackbars use locals and are not tracked here.
     */
    private Snackbar snackbar;

    /**
     * Restored from saved state before the view is inflated.
     */
    private boolean isProgressBarVisible = false;
    private boolean isSavedInstanceIsNull;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this object, and so its fields, across activity recreation,
        // while onCreateView still runs for each new view.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getValueFromSavedInstance(savedInstanceState);
        if(getArguments() != null) {
            emailId = getArguments().getString(EMAIL_ID);
        }

        rootView = inflater.inflate(R.layout.fragment_email_verification, container, false);
        emailIdContainer = rootView.findViewById(R.id.email_verification_email_id_container);
        activationCodeContainer = rootView.findViewById(R.id.email_verification_activation_code_container);

        emailIdEditText = rootView.findViewById(R.id.email_verification_email_id_edit_text);
        activationCodeEditText = rootView.findViewById(R.id.email_verification_activation_code_edit_text);

        verifyButton = rootView.findViewById(R.id.email_verification_verify_button);
        resendActivationButton = rootView.findViewById(R.id.email_verification_resend_activation_text_button);

        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        backButton = rootView.findViewById(R.id.email_verification_back_button);

        // Restores the overlay that was showing when state was saved, for example during a request
        // in progress at rotation.
        if(isProgressBarVisible)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);

        setListeners();
        // The presenter is set up after the views exist, because it may call back into them.
        initializePresenter();



        // The text watcher is already attached here, but it changes nothing while no error is set.
        emailIdEditText.setText(emailId);

        return rootView;
    }

    /**
     * A missing key defaults to false, so the overlay starts hidden.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            isSavedInstanceIsNull = false;
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
        } else {
            isSavedInstanceIsNull = true;
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendActivationButton.setOnClickListener(this);
        addTextChangeListener(emailIdEditText, emailIdContainer);
        addTextChangeListener(activationCodeEditText, activationCodeContainer);


    }

    /**
     * onAttachView and start run only on first creation. setView runs every time, so a retained
     * presenter targets the newly inflated view.
     */
    private void initializePresenter() {
        if(emailVerificationPresenter == null) {
            emailVerificationPresenter = new EmailVerificationPresenter();
            emailVerificationPresenter.onAttachView();
            emailVerificationPresenter.start();
        }
        emailVerificationPresenter.setView(this);
    }

    @Override
    public void showOTPSentSuccessfulDialogue() {
        displayLoadingProgressBar(false);
        Snackbar snackbar = Snackbar.make(rootView, R.string.verify_email, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void onEmailVerifySuccessful() {
        displayLoadingProgressBar(false);
        Utility.hideKeyboard(getActivity());
        Snackbar snackbar = Snackbar.make(rootView, R.string.email_verified, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, not only this
        // fragment.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        Utility.hideKeyboard(getActivity());
        emailIdEditText.clearFocus();
        activationCodeEditText.clearFocus();
        if(snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        switch (v.getId()) {
            case R.id.email_verification_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.email_verification_verify_button:
                String email = emailIdEditText.getText().toString();
                String activationCode = activationCodeEditText.getText().toString();

                if (email.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                    break;
                }
                if (!Rules.isEmailValid(email)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                    break;
                }
                if (activationCode.isEmpty()) {
                    activationCodeContainer.setError(getString(R.string.empty_activation_code));
                    break;
                }
                if (activationCode.length() < 4) {
                    activationCodeContainer.setError(getString(R.string.activation_code_length));
                    break;
                }
                emailVerificationPresenter.makeVerifyEmailCall(email, activationCode);
                break;
            case R.id.email_verification_resend_activation_text_button:
                // A resend needs only a valid email; the code field is ignored.
                String email1 = emailIdEditText.getText().toString();
                if (email1.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                    break;
                }
                if (!Rules.isEmailValid(email1)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                    break;
                }
                // The email field is disabled during a resend request. An error message enables
                // it again so the address can be corrected.
                emailIdEditText.setEnabled(false);
                emailVerificationPresenter.makeResendActivationCodeCall(email1);
                break;
        }
    }

    /**
     * Removes a field's error as soon as the user edits it.
     */
    private void addTextChangeListener(TextInputEditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when an error is set. setErrorEnabled(false) also removes the space
                // that was kept for the error text.
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void displayLoadingProgressBar(boolean isDisplayed) {
        if(isDisplayed)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String msg) {
        // Hides the overlay and re-enables the email field that a resend disabled.
        displayLoadingProgressBar(false);
        emailIdEditText.setEnabled(true);
        if(snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        snackbar = Snackbar.make(activationCodeContainer, msg, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        emailIdEditText.setEnabled(true);
        if(snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        // The snackbar is indefinite, so it stays until Retry is tapped or another snackbar
        // replaces it; this method leaves the overlay unchanged.
        snackbar = Snackbar.make(activationCodeContainer, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                emailVerificationPresenter.retryApi();
            }
        });
        snackbar.show();
    }




    @Override
    public void onDestroy() {
        // With a retained instance this runs only when the fragment is really destroyed, not on
        // rotation, so the presenter is detached once.
        if(snackbar != null)
            snackbar.dismiss();
        emailVerificationPresenter.onDetachView();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the overlay's actual visibility, so later displayLoadingProgressBar calls are
        // reflected rather than the restored flag.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

}
