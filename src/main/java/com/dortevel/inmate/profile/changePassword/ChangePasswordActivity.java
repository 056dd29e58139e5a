/*
 * Screen where the user enters the current password and a new one twice, checks them locally, and
 * hands valid pairs to a ChangePasswordPresenter. The presenter reports back through the
 * ChangePasswordContract.View callbacks implemented here. The button and the info icon share one
 * onClick dispatcher, while text watchers and focus listeners clear errors and hide the guideline
 * panel. Progress-bar visibility survives rotation through the saved-state Bundle. The presenter
 * itself survives through the non-configuration instance, so a request in flight can still update
 * the recreated screen.
 */
package com.dortevel.inmate.profile.changePassword;

import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.PasswordDetailsShape;

public class ChangePasswordActivity extends AppCompatActivity implements ChangePasswordContract.View, View.OnClickListener{

    /**
     * Bundle key under which onSaveInstanceState stores the progress-bar visibility and
     * getValueFromSaveInstance reads it back.
     */
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    // Change Password View Variables
    private Group passwordInfoGroup;
    private View passwordInfoBackground;
    private TextInputLayout oldPasswordContainer, newPasswordContainer, confirmPasswordContainer;
    private MaterialButton changePasswordButton;
    private TextInputEditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    private ImageView passwordGuidelineInfoImage;

    // The presenter to handle the network call, network response, data local storage, etc.
    private ChangePasswordPresenter changePasswordPresenter;

    // Root layout of the change password screen
    private ConstraintLayout pwdContainer;
    /**
     * True when state is saved for a rotation; onDestroy then keeps the presenter, which the next
     * instance takes over.
     */
    private boolean isSaveInstanceStateCalled = false;

    // Api response view variables
    private FrameLayout progressBarGroup;
    private boolean isProgressBarVisible = false; // To setup the visibility of progress bar when config changes(Device rotation)

    private Snackbar snackbar; // To display the messages on the screen

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        toolbar = findViewById(R.id.change_password_toolbar);

        passwordInfoBackground = findViewById(R.id.sign_up_password_info_background);
        passwordInfoGroup = findViewById(R.id.sign_up_password_info_group);
        passwordGuidelineInfoImage = findViewById(R.id.sign_up_password_guideline_info);

        pwdContainer = findViewById(R.id.change_pwd_container);

        oldPasswordContainer = findViewById(R.id.old_password_container);
        newPasswordContainer = findViewById(R.id.new_password_container);
        confirmPasswordContainer = findViewById(R.id.confirm_password_container);

        oldPasswordEditText = findViewById(R.id.old_password_text);
        newPasswordEditText = findViewById(R.id.new_password_text);
        confirmPasswordEditText = findViewById(R.id.confirm_password_text);

        changePasswordButton = findViewById(R.id.change_password_button);

        // Initialize the progress bar of the screen
        progressBarGroup = findViewById(R.id.progress_bar_view);

        // The guideline panel gets a custom shape as its background and starts hidden; only the
        // info icon shows it, while typing or a focus change on the new or confirm field hides it
        // again.
        passwordInfoBackground.setBackground(new ShapeDrawable(new PasswordDetailsShape(this, 20, 25, 20, 40)));
        passwordInfoGroup.setVisibility(View.GONE);

        // Order matters: every view is looked up before listeners are set and before the saved
        // visibility is applied to progressBarGroup, and the presenter is bound last so its
        // callbacks find all views ready.
        setListeners();

        // To get the variables back from the system, as the onCreate gets called when config changes like Device Rotation happens
        getValueFromSaveInstance(savedInstanceState);

        initializePresenter();
    }

    /**
     * To restore the saved values, like the progress bar visibility
     */
    private void getValueFromSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBoolean yields false when the key is absent, so a missing entry leaves the bar
            // hidden.
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }

        // Visibility of progress bar
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes over the presenter of the instance before a rotation, so a running request reports to
     * this one; otherwise it creates, starts and attaches a new presenter.
     */
    private void initializePresenter() {
        // Returns what onRetainCustomNonConfigurationInstance handed over before a rotation, or
        // null on a fresh start.
        changePasswordPresenter = (ChangePasswordPresenter) getLastCustomNonConfigurationInstance();
        // If the presenter is not initialized yet
        if (changePasswordPresenter == null) {
            // Initialize and assemble the dependencies.
            changePasswordPresenter = new ChangePasswordPresenter();
            // start must run before any request because it creates the network client and
            // preference store; onAttachView creates the CompositeDisposable that the request
            // observers add their subscriptions to.
            changePasswordPresenter.start();
            changePasswordPresenter.onAttachView();
        }
        // Runs in both branches, pointing a kept presenter at this new instance instead of the
        // destroyed one.
        changePasswordPresenter.setView(this);
    }

    /**
     * To set the listeners of the views
     */
    private void setListeners() {
        // Set the On click Listener
        changePasswordButton.setOnClickListener(this);
        passwordGuidelineInfoImage.setOnClickListener(this);

        addTextChangeListener(oldPasswordEditText, oldPasswordContainer);
        addTextChangeListener(newPasswordEditText, newPasswordContainer);
        addTextChangeListener(confirmPasswordEditText, confirmPasswordContainer);

        // Only the new and confirm fields get this listener; the old-password field has none.
        addFocusChangeListener(newPasswordEditText);
        addFocusChangeListener(confirmPasswordEditText);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The listener ignores hasFocus, so both gaining and losing focus hide the panel; it is
     * attached to whichever field is passed in.
     */
    private void addFocusChangeListener(TextInputEditText confirmPasswordEditText) {
        confirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordInfoGroup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_password_button: {
                Utility.hideKeyboard(this);

                // Input is trimmed, so leading or trailing spaces never reach validation or the
                // server: "  abc1 " is checked and sent as "abc1".
                String oldPassword = oldPasswordEditText.getText().toString().trim();
                String newPassword = newPasswordEditText.getText().toString().trim();
                String confirmPassword = confirmPasswordEditText.getText().toString().trim();

                // Checks stop at the first failure and mark one field only, in this order: empty
                // old, empty new, new failing Rules, new equal to old, confirm mismatch. For
                // example, old "Pass123" and new "Pass123" that passes Rules put the same-password
                // error on the confirm field, not the new one.
                if (oldPassword.isEmpty()) {
                    oldPasswordContainer.setError(getString(R.string.empty_password));
                } else if (newPassword.isEmpty()) {
                    newPasswordContainer.setError(getString(R.string.empty_password));
                } else if (!Rules.isPasswordValid(newPassword).equals("")) {
                    newPasswordContainer.setError(Rules.isPasswordValid(newPassword));
                } else if (oldPassword.equals(newPassword)) {
                    confirmPasswordContainer.setError(getString(R.string.password_same));
                } else if (!confirmPassword.equals(newPassword)) {
                    confirmPasswordContainer.setError(getString(R.string.password_not_matching));
                } else {
                    // Reached only when every check passes; the presenter keeps both values so
                    // retryApi can resend them.
                    changePasswordPresenter.makeChangePasswordCall(oldPassword, newPassword);
                }
                break;
            }
            case R.id.forgot_container: {
                passwordInfoGroup.setVisibility(View.GONE);
                break;
            }
            case R.id.sign_up_password_guideline_info:
                setPasswordGuidelineDialogVisibility();
                break;
        }

    }

    @Override
    public void displayLoadingProgressBar(boolean display) {
        if (display) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Hide the progress bar
        displayLoadingProgressBar(false);

        // Only one snackbar is tracked, so a visible one is dismissed before the field is
        // overwritten; otherwise it would be left on screen with no reference.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        // Indefinite, so the error stays until the user taps Retry, which dismisses it and has the
        // presenter resend the stored passwords.
        snackbar = Snackbar.make(confirmPasswordContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                changePasswordPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    public void showMessage(String message) {
        // Hide the progress bar
        displayLoadingProgressBar(false);

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        snackbar = Snackbar.make(confirmPasswordContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void openViewProfileScreen(String message) {
        // Hide the progress bar
        displayLoadingProgressBar(false);
        // A fixed confirmation is shown instead of the passed result, then onBackPressed returns
        // to the previous screen.
        showMessage("Password updated successfully.");
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped during a rotation so the retained presenter's subscriptions keep running for the
        // next instance; on a real exit, onDetachView disposes them.
        if (!isSaveInstanceStateCalled) {
            changePasswordPresenter.onDetachView();
        }
    }

    /**
     * To save some values, like the progress bar visibility, so they can be restored when the activity gets recreated on config changes
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read from the view itself, so a bar shown by a presenter callback is saved as well.
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, (progressBarGroup.getVisibility() == View.VISIBLE) ? true : false);
        // isChangingConfigurations is true when the activity is being destroyed only to be
        // recreated, such as on rotation; onDestroy relies on this flag.
        isSaveInstanceStateCalled = isChangingConfigurations();

        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Picked up by the next instance through getLastCustomNonConfigurationInstance in
        // initializePresenter.
        return changePasswordPresenter;
    }

    private void addTextChangeListener(final TextInputEditText editText, final TextInputLayout container) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke in any of the three fields closes the guideline panel.
                passwordInfoGroup.setVisibility(View.GONE);
                if (container.getError() != null) {
                    container.setError(null);
                    // Disabling the error also drops the space TextInputLayout reserves for it, so
                    // the field shrinks back.
                    container.setErrorEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setPasswordGuidelineDialogVisibility() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        if (passwordInfoGroup.getVisibility() == View.VISIBLE) {
            passwordInfoGroup.setVisibility(View.GONE);
        } else {
            passwordInfoGroup.setVisibility(View.VISIBLE);
        }
    }
}
