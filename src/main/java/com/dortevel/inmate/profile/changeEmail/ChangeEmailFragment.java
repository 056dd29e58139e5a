/*
 * Collects a new email and password, checks them locally and passes valid input to a
 * ChangeEmailPresenter. The presenter answers through the view methods, which toggle the progress
 * group, show snackbars or move on to the verification fragment. The fragment is retained, so one
 * presenter outlives view rebuilds, and onCreateView rebinds the widgets and points the presenter
 * at this view each time. Progress visibility is carried across recreation in the saved-state
 * bundle, and typing in a field clears that field's error.
 */
package com.dortevel.inmate.profile.changeEmail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.ChangeEmail;
import com.dortevel.inmate.profile.changeEmailVerification.ChangeEmailVerificationFragment;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

public class ChangeEmailFragment extends Fragment implements ChangeEmailContract.View, View.OnClickListener {
    /*Logs*/
    private final String TAG = ChangeEmailFragment.class.getSimpleName();
    /**
     * Bundle key written in onSaveInstanceState and read back in getValueFromSaveInstance.
     */
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /*view*/
    private TextInputLayout emailIdContainer;
    private TextInputEditText emailIdEditText;
    private TextInputLayout passwordContainer;
    private TextInputEditText passwordEditText;
    private MaterialButton changeEmailButton;
    private Group progressBarGroup;
    private View rootView;
    /**
     * Holds the last snackbar so a new message can first dismiss one that is still showing, and so
     * the retry action can dismiss its own snackbar.
     */
    private Snackbar snackbar;

    /*presenter*/
    private ChangeEmailPresenter changeEmailPresenter;
    /**
     * Set from the saved bundle; when true, the progress group is shown again after a rebuild.
     */
    private boolean isProgressBarVisible = false;

    /**
     * Left empty because the fragment builds its own presenter in onCreateView instead of
     * receiving one here.
     */
    @Override
    public void setPresenter(ChangeEmailContract.Presenter presenter) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this fragment object, and with it changeEmailPresenter, across
        // configuration changes.
        setRetainInstance(true);
    }

    //lifecycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is created once and kept across view rebuilds, since the fragment is
        // retained.
        if (changeEmailPresenter == null)
            changeEmailPresenter = new ChangeEmailPresenter();
        rootView = inflater.inflate(R.layout.fragment_change_email, container, false);
        emailIdContainer = rootView.findViewById(R.id.email_id_container);
        emailIdEditText = rootView.findViewById(R.id.email_edit_text);
        passwordContainer = rootView.findViewById(R.id.password_container);
        passwordEditText = rootView.findViewById(R.id.password_edit_text);
        changeEmailButton = rootView.findViewById(R.id.change_email_button);
        progressBarGroup = rootView.findViewById(R.id.progressBarGroup);
        // The progress group starts hidden; getValueFromSaveInstance below may show it again.
        displayLoadingProgressBar(false);
        changeEmailPresenter.setView(this);
        // onAttachView must run before any request, because both observers add their subscriptions
        // to the CompositeDisposable it creates. start builds the network and preferences helpers,
        // and each rebuild replaces these with new ones.
        changeEmailPresenter.onAttachView();
        changeEmailPresenter.start();
        setListeners();
        getValueFromSaveInstance(savedInstanceState);
        // The presenter already exists at this point, so this only sets the view again; its
        // creation branch runs only when the presenter is null.
        initializePresenter();
        return rootView;
    }

    private void setListeners() {
        addTextChangeListener(emailIdEditText, emailIdContainer);
        addTextChangeListener(passwordEditText, passwordContainer);
        changeEmailButton.setOnClickListener(this);
    }
    /**
     * get value from save instance state
     */
    private void getValueFromSaveInstance(Bundle savedInstanceState) {
        // With no bundle, the field keeps the value it already holds.
        if (savedInstanceState != null) {
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }
    }
    private void initializePresenter() {
        if (changeEmailPresenter == null) {
            changeEmailPresenter = new ChangeEmailPresenter();
            changeEmailPresenter.onAttachView();
            changeEmailPresenter.start();
        }
        changeEmailPresenter.setView(this);
    }

    /*click*/
    @Override
    public void onClick(View view) {
        Utility.hideKeyboard(getActivity());
        String emailId = emailIdEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (emailId.isEmpty()) {
            emailIdContainer.setError(getString(R.string.empty_email));
        } else if (!Rules.isEmailValid(emailId)) {
            emailIdContainer.setError(getString(R.string.invalid_email));
        } else if (password.isEmpty()) {
            passwordContainer.setError(getString(R.string.empty_password));
        } else {
            changeEmailPresenter.makeChangeEmailCall(emailId, password);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean displayProgressBar) {
        if (displayProgressBar)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        displayLoadingProgressBar(false);
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        // The snackbar is indefinite, so the error stays until the user acts; Retry makes the
        // presenter resend the email and password it last stored.
        snackbar = Snackbar.make(emailIdContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                changeEmailPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    public void showMessage(String message) {
        displayLoadingProgressBar(false);
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        // This is a short snackbar with no action, used for server replies and the success result
        // text.
        snackbar = Snackbar.make(emailIdContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void openVerificationScreen(ChangeEmail body) {
        // A null body only hides the progress and the screen stays as it is. Otherwise the body's
        // result text is shown, the email currently in the field is passed under "EMAIL_ID", and
        // the verification fragment replaces this one. It is added to the back stack, so Back
        // returns to this form.
        displayLoadingProgressBar(false);
        if (body != null) {
            showMessage(body.getResult());
            ChangeEmailVerificationFragment changeEmailVerificationFragment = new ChangeEmailVerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EMAIL_ID", emailIdEditText.getText().toString());
            changeEmailVerificationFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.change_email_container, changeEmailVerificationFragment)
                    .addToBackStack(ChangeEmailVerificationFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The value saved is the group's actual visibility, not the isProgressBarVisible field.
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    private void addTextChangeListener(TextInputEditText editText, TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared only if one is set; turning error display off also removes
                // the space kept for the error line.
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
