/*
 * Shows the password-reset screen, which checks the email before asking the presenter to send an
 * activation code, and checks the email, code, new password and confirmation before submitting a
 * change. It implements the contract's view with a progress overlay, short snackbars for messages
 * and an indefinite error snackbar whose Retry action calls the presenter's retryApi. The fragment
 * is retained, so its presenter lives across configuration changes: initializePresenter creates
 * and starts it only once and binds the view each time onCreateView runs. The overlay's visibility
 * is saved in the bundle and restored before layout. Typing, focus changes and taps on the
 * background hide the password-guideline bubble, and the info icon toggles it.
 */
package com.dortevel.inmate.login.forgotPassword;

import android.graphics.drawable.ShapeDrawable;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.PasswordDetailsShape;

public class ForgotPasswordFragment extends Fragment implements ForgotPasswordContract.View, View.OnClickListener {
    private final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private TextView sendActivationButton;
    private TextInputEditText emailIdEditText;
    private TextInputLayout emailIdContainer;
    private TextInputEditText otpCodeEditText;
    private TextInputEditText newPasswordEditText;
    private TextInputEditText confirmPasswordEditText;
    private TextInputLayout otpCodeContainer;
    private TextInputLayout newPasswordContainer;
    private TextInputLayout confirmPasswordContainer;
    private MaterialButton confirmButton;
    private ImageView backButton;
    private ImageView passwordGuidelineInfoImage;
    private View passwordInfoBackground;
    private ConstraintLayout forgotContainer;
    private FrameLayout progressBarGroup;
    private Group passwordInfoGroup;

    private View rootView;
    private Snackbar snackbar;

    /**
     * Bundle key for the overlay state written in onSaveInstanceState.
     */
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    /**
     * Read from the bundle at the start of onCreateView and applied once the layout is inflated.
     */
    private boolean isProgressBarVisible = false;

    private ForgotPasswordPresenter forgotPasswordPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, the presenter included, when the activity is
        // recreated, so a running request and its subscription survive rotation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the visibility check below, which applies the restored flag to the new
        // overlay.
        getValueFromSavedInstance(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        sendActivationButton = rootView.findViewById(R.id.forgot_password_send_activation_text_button);
        passwordInfoBackground = rootView.findViewById(R.id.forgot_password_info_background);
        emailIdEditText = rootView.findViewById(R.id.forgot_password_email_id_edit_text);
        emailIdContainer = rootView.findViewById(R.id.forgot_password_email_id_container);
        otpCodeEditText = rootView.findViewById(R.id.forgot_password_activation_code_edit_text);
        otpCodeContainer = rootView.findViewById(R.id.forgot_password_activation_code_container);
        newPasswordEditText = rootView.findViewById(R.id.forgot_password_new_password_edit_text);
        newPasswordContainer = rootView.findViewById(R.id.forgot_password_new_password_container);
        confirmPasswordEditText = rootView.findViewById(R.id.forgot_password_confirm_password_edit_text);
        confirmPasswordContainer = rootView.findViewById(R.id.forgot_password_confirm_password_container);
        confirmButton = rootView.findViewById(R.id.forgot_password_confirm_button);
        forgotContainer = rootView.findViewById(R.id.forgot_container);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        backButton = rootView.findViewById(R.id.forgot_password_back_button);
        passwordInfoGroup = rootView.findViewById(R.id.forgot_password_info_group);
        passwordGuidelineInfoImage = rootView.findViewById(R.id.forgot_password_password_guideline_info);
        // Draws the guideline bubble's background with PasswordDetailsShape, using the given
        // numeric arguments.
        passwordInfoBackground.setBackground(new ShapeDrawable(new PasswordDetailsShape(getContext(), 20, 25, 20, 40)));
        // The bubble starts hidden each time the view is built; only the info icon shows it.
        passwordInfoGroup.setVisibility(View.GONE);
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
        setListeners();
        // Runs after the views are found, because setView lets the presenter call back into them.
        initializePresenter();
        return rootView;
    }

    private void getValueFromSavedInstance(Bundle savedInstance) {
        if (savedInstance != null) {
            isProgressBarVisible = savedInstance.getBoolean(PROGRESS_BAR_VISIBLE, false);
        }
    }

    private void setListeners() {
        forgotContainer.setOnClickListener(this);
        sendActivationButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        passwordGuidelineInfoImage.setOnClickListener(this);
        addTextChangeListener(emailIdEditText, emailIdContainer);
        addTextChangeListener(otpCodeEditText, otpCodeContainer);
        addTextChangeListener(newPasswordEditText, newPasswordContainer);
        addTextChangeListener(confirmPasswordEditText, confirmPasswordContainer);
        addFocusChangeListener(emailIdEditText);
        addFocusChangeListener(newPasswordEditText);
        addFocusChangeListener(confirmPasswordEditText);
    }

    private void initializePresenter() {
        // Only the first onCreateView creates, attaches and starts the presenter; later calls
        // reuse the retained one, so its subscriptions are not replaced.
        if (forgotPasswordPresenter == null) {
            forgotPasswordPresenter = new ForgotPasswordPresenter();
            forgotPasswordPresenter.onAttachView();
            forgotPasswordPresenter.start();
        }
        forgotPasswordPresenter.setView(this);
    }

    private void addFocusChangeListener(TextInputEditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus gain or loss on the fields passed in hides the bubble, whatever its
                // state.
                passwordInfoGroup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click first hides the keyboard and clears focus from all four fields; a field
        // losing focus hides the bubble before the switch below, so the info icon's toggle sees
        // the state after that.
        Utility.hideKeyboard(getActivity());
        emailIdEditText.clearFocus();
        otpCodeEditText.clearFocus();
        newPasswordEditText.clearFocus();
        confirmPasswordEditText.clearFocus();
        switch (v.getId()) {
            case R.id.forgot_password_send_activation_text_button:
                String emailId = emailIdEditText.getText().toString();
                if (emailId.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                } else if (!Rules.isEmailValid(emailId)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                } else {
                    // The email field is locked once a valid request goes out, so the code that
                    // arrives belongs to the address shown.
                    emailIdEditText.setEnabled(false);
                    forgotPasswordPresenter.makeSendActivationCodeCall(emailId);
                }
                break;
            case R.id.forgot_password_confirm_button:
                String emailId1 = emailIdEditText.getText().toString();
                String activationCode = otpCodeEditText.getText().toString();
                String password = newPasswordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();
                // The checks run in order and stop at the first failure, which sets an error only
                // on its own layout; for example, a three-character code fails the length check
                // and nothing is sent.
                if (emailId1.isEmpty()) {
                    emailIdContainer.setError(getString(R.string.empty_email));
                } else if (!Rules.isEmailValid(emailId1)) {
                    emailIdContainer.setError(getString(R.string.invalid_email));
                } else if (activationCode.isEmpty()) {
                    otpCodeContainer.setError(getString(R.string.empty_otp));
                } else if (activationCode.length() < 4) {
                    otpCodeContainer.setError(getString(R.string.activation_code_length));
                } else if (password.isEmpty()) {
                    newPasswordContainer.setError(getString(R.string.empty_password));
                } else if (!Rules.isPasswordValid(password).equals("")) {
                    newPasswordContainer.setError(Rules.isPasswordValid(password));
                } else if (!confirmPassword.equals(password)) {
                    confirmPasswordContainer.setError(getString(R.string.password_mismatch));
                } else {
                    forgotPasswordPresenter.makeChangePasswordCall(emailId1, activationCode, password);
                }
                break;
            case R.id.forgot_container:
                passwordInfoGroup.setVisibility(View.GONE);
                break;
            case R.id.forgot_password_back_button:
                getActivity().onBackPressed();
                break;
            case R.id.forgot_password_password_guideline_info:
                setPasswordGuidelineDialogVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    public void showOTPSentSuccessfulDialogue() {
        displayLoadingProgressBar(false);
        // Kept disabled after success so the address cannot change between sending the code and
        // confirming it.
        emailIdEditText.setEnabled(false);
        showMessage(getString(R.string.activation_code_sent));
    }

    @Override
    public void onChangePasswordSuccessful() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.password_updated));
        // Popping the back stack leaves the screen once the password is updated; the snackbar has
        // already been posted.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void displayLoadingProgressBar(boolean isLoadingProgressBar) {
        if (isLoadingProgressBar) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Showing a message also ends loading, so a server error text reported by the presenter
        // removes the overlay.
        displayLoadingProgressBar(false);
        // Dismissing any snackbar still on screen keeps only one message visible at a time.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Short message anchored to the confirm-password layout, from which the snackbar finds its
        // parent.
        snackbar = Snackbar.make(confirmPasswordContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Stays until dismissed or until Retry is tapped; Retry dismisses it and asks the
        // presenter to repeat its last request.
        snackbar = Snackbar.make(confirmPasswordContainer, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                forgotPasswordPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    /**
     * Because the instance is retained, this runs only when the fragment is finally destroyed, not
     * on rotation, so the presenter is detached just once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        forgotPasswordPresenter.onDetachView();
    }

    /**
     * Editing a field clears its error and hides the bubble; beforeTextChanged and
     * afterTextChanged are left empty.
     */
    private void addTextChangeListener(TextInputEditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordInfoGroup.setVisibility(View.GONE);
                // Also turns off the error state, which collapses the space the error text took
                // under the field.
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

    /**
     * Flips the bubble between visible and gone on each tap of the info icon.
     */
    private void setPasswordGuidelineDialogVisibility() {
        if (passwordInfoGroup.getVisibility() == View.VISIBLE) {
            passwordInfoGroup.setVisibility(View.GONE);
        } else {
            passwordInfoGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves whether the overlay is showing, so a recreated view keeps it while the retained
        // presenter's request is still running.
        if (progressBarGroup.getVisibility() == View.VISIBLE) {
            outState.putBoolean(PROGRESS_BAR_VISIBLE, true);
        } else {
            outState.putBoolean(PROGRESS_BAR_VISIBLE, false);
        }
        super.onSaveInstanceState(outState);
    }
}
