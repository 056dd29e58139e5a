/*
 * Sign-up screen: it checks the email, password, confirmation and terms checkbox on the device,
 * then hands registration to a presenter and shows results in snackbars. The fragment instance is
 * retained across configuration changes, so one presenter lives on while `onCreateView` binds it
 * again to each new view hierarchy. The progress overlay's visibility is saved to the bundle and
 * read back on recreation. The screen also opens the terms screen and the email verification
 * screen, and shows or hides a password guideline panel that focus changes, typing and background
 * taps hide.
 */
package com.dortevel.inmate.login.signup;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.dortevel.inmate.login.emailVerification.EmailVerificationFragment;
import com.dortevel.inmate.termsOfUse.TermsOfUseActivity;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.PasswordDetailsShape;

public class SignUpFragment extends Fragment implements SignUpContract.View, View.OnClickListener {
    private final String TAG = SignUpFragment.class.getSimpleName();
    private ImageView backButton;
    private MaterialButton createAccountButton;
    private TextView termsAndConditionsTextView;
    private TextView emailVerificationTextView;
    private View rootView;
    private FrameLayout progressBarGroup;
    private Snackbar snackbar;
    private TextInputLayout emailIdContainer;
    private TextInputLayout passwordContainer;
    private TextInputLayout confirmPasswordContainer;
    private TextInputEditText passwordEditText;
    private TextInputEditText emailIdEditText;
    private TextInputEditText confirmPasswordEditText;
    private View passwordInfoBackground;
    private Group passwordInfoGroup;
    private ImageView passwordGuidelineInfoImage;
    private ConstraintLayout signUpContainer;
    private CheckBox termsAndConditionsCheckBox;

    private SignUpPresenter signUpPresenter;
    /**
     * Key under which the typed email is placed in the verification fragment's arguments.
     */
    private final String EMAIL_ID ="email_id";
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /**
     * Read only from a saved bundle. With no bundle, the field keeps whatever value this retained
     * instance already holds.
     */
    private boolean isProgressBarVisible = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as `signUpPresenter` across rotation, so the
        // in-flight request and its presenter survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read the saved progress state before the views are inflated. The visibility chosen from
        // it is applied again after the listeners are set.
        getValueFromSavedInstance(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        signUpContainer = rootView.findViewById(R.id.sign_up_container);
        passwordInfoBackground = rootView.findViewById(R.id.sign_up_password_info_background);
        passwordInfoGroup = rootView.findViewById(R.id.sign_up_password_info_group);
        passwordGuidelineInfoImage = rootView.findViewById(R.id.sign_up_password_guideline_info);
        emailIdContainer = rootView.findViewById(R.id.sign_up_email_id_container);
        passwordContainer = rootView.findViewById(R.id.sign_up_password_container);
        confirmPasswordContainer = rootView.findViewById(R.id.sign_up_confirm_password_container);
        emailIdEditText = rootView.findViewById(R.id.sign_up_email_id_edit_text);
        passwordEditText = rootView.findViewById(R.id.sign_up_password_edit_text);
        confirmPasswordEditText = rootView.findViewById(R.id.sign_up_confirm_password_edit_text);
        createAccountButton = rootView.findViewById(R.id.sign_up_create_account_button);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        emailVerificationTextView = rootView.findViewById(R.id.sign_up_email_verify_text_button);
        backButton = rootView.findViewById(R.id.sign_up_back_button);
        termsAndConditionsCheckBox = rootView.findViewById(R.id.sign_up_terms_and_condition_check_box);
        termsAndConditionsTextView = rootView.findViewById(R.id.sign_up_terms_and_condition_label);
        if(isProgressBarVisible)
        {
            progressBarGroup.setVisibility(View.VISIBLE);
        }
        else {
            progressBarGroup.setVisibility(View.GONE);
        }
        passwordInfoBackground.setBackground(new ShapeDrawable(new PasswordDetailsShape(getContext(),20,25, 20, 40)));
        progressBarGroup.setVisibility(View.GONE);
        passwordInfoGroup.setVisibility(View.GONE);
        setListeners();
        progressBarGroup.setVisibility(isProgressBarVisible ? View.VISIBLE : View.GONE);
        // Done after all views exist, because `setView(this)` lets presenter callbacks reach them
        // straight away.
        initializePresenter();
        return rootView;
    }

    /**
     * Only the progress flag is restored. Field contents and error text are left to the widgets'
     * own state handling.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        emailVerificationTextView.setOnClickListener(this);
        passwordGuidelineInfoImage.setOnClickListener(this);
        signUpContainer.setOnClickListener(this);
        emailIdEditText.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        confirmPasswordEditText.setOnClickListener(this);
        termsAndConditionsTextView.setOnClickListener(this);

        // Each watcher clears the error on its own layout as soon as the user edits that field.
        addTextChangeListener(emailIdEditText,emailIdContainer);
        addTextChangeListener(passwordEditText,passwordContainer);
        addTextChangeListener(confirmPasswordEditText,confirmPasswordContainer);

        addFocusChangeListener(emailIdEditText);
        addFocusChangeListener(passwordEditText);
        addFocusChangeListener(confirmPasswordEditText);

        passwordInfoBackground.setBackground(new ShapeDrawable(new PasswordDetailsShape(getContext(),20,25, 20, 40)));
        progressBarGroup.setVisibility(View.GONE);
        passwordInfoGroup.setVisibility(View.GONE);
    }

    private void initializePresenter() {
        // Null only on the first creation. A recreated view of the retained fragment skips attach
        // and start, so the presenter's subscription container and state carry over.
        if(signUpPresenter ==null)
        {
            signUpPresenter = new SignUpPresenter();
            signUpPresenter.onAttachView();
            signUpPresenter.start();
        }
        // Called every time, so presenter callbacks after a rotation update the new views, not the
        // destroyed ones.
        signUpPresenter.setView(this);
    }


    @Override
    public void onClick(View view) {
        // Every click hides the keyboard and clears focus from the three fields. Each focus loss
        // fires the focus listeners, which also hide the guideline panel.
        Utility.hideKeyboard(getActivity());
        emailIdEditText.clearFocus();
        passwordEditText.clearFocus();
        confirmPasswordEditText.clearFocus();
        switch (view.getId())
        {
            case R.id.sign_up_back_button:
                getActivity().onBackPressed();
                break;

            case R.id.sign_up_terms_and_condition_label:
                Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.sign_up_container:
                passwordInfoGroup.setVisibility(View.GONE);
                break;

            case R.id.sign_up_password_guideline_info:
                setPasswordGuidelineDialogVisibility();
                break;

            case R.id.sign_up_create_account_button:
                Utility.hideKeyboard(getActivity());
                String emailId =  emailIdEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();

                // Checks run in order and stop at the first failure, so only one error shows at a
                // time. For example, a valid email with an empty password marks only the password
                // field.
                if(emailId.isEmpty()){
                    emailIdContainer.setError(getString(R.string.empty_email));
                }else if(!Rules.isEmailValid(emailId)){
                    emailIdContainer.setError(getString(R.string.invalid_email));
                }else if(password.isEmpty()){
                    passwordContainer.setError(getString(R.string.empty_password));
                }
                else if(!Rules.isPasswordValid(password).equals(""))
                {
                    passwordContainer.setError(Rules.isPasswordValid(password));
                }
                else if(!confirmPassword.equals(password)){
                    confirmPasswordContainer.setError(getString(R.string.password_not_matching));
                }
                else if(!termsAndConditionsCheckBox.isChecked()){
                    showMessage("Please accept terms and conditions.");
                }
                else{
                    // Reached only when every check passes and the terms box is ticked.
                    signUpPresenter.makeUserRegistrationCall(emailId,password);
                }
                break;

            case R.id.sign_up_email_verify_text_button:
                Utility.hideKeyboard(getActivity());
                String emailID =  emailIdEditText.getText().toString();
                // This link checks only the email, not the password fields.
                if(emailID.isEmpty()){
                    emailIdContainer.setError(getString(R.string.empty_email));
                }else if(!Rules.isEmailValid(emailID)){
                    emailIdContainer.setError(getString(R.string.invalid_email));
                }
                else
                {
                    openEmailVerificationScreen();
                }
                break;

            default:

        }
    }

    private void openEmailVerificationScreen() {
        // The email is trimmed, and null text becomes "". The arguments bundle is attached only
        // when something remains. This method is also reached from `onSuccessfulRegistration`
        // without the email checks.
        String emailID = emailIdEditText.getText()==null?"":emailIdEditText.getText().toString().trim();
        EmailVerificationFragment emailVerificationFragment = new EmailVerificationFragment();
        if(!emailID.isEmpty())
        {
            Bundle emailBundle = new Bundle();
            emailBundle.putString(EMAIL_ID ,emailID);
            emailVerificationFragment.setArguments(emailBundle);
        }
        // The verification screen is added on top of this one and put on the back stack, so Back
        // returns here. `commitAllowingStateLoss` lets the transaction go through even if a
        // presenter callback arrives after the state was saved.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.loginContainer, emailVerificationFragment)
                .addToBackStack(EmailVerificationFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void setPasswordGuidelineDialogVisibility() {
        // Toggles the guideline panel: a visible panel hides, a hidden one shows.
        if(passwordInfoGroup.getVisibility()== View.VISIBLE)
        {
            passwordInfoGroup.setVisibility(View.GONE);
        }
        else
        {
            passwordInfoGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccessfulRegistration() {
        // The overlay is hidden before the confirmation shows and the next screen opens.
        displayLoadingProgressBar(false);
        Snackbar.make(rootView, R.string.verify_email, Snackbar.LENGTH_SHORT).show();
        openEmailVerificationScreen();
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        displayLoadingProgressBar(false);
        // Only one snackbar is tracked, and the previous one is dismissed so messages don't stack.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // The confirm-password layout only anchors the snackbar, which finds a suitable parent
        // from it.
        snackbar = Snackbar.make(confirmPasswordContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }


    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // The snackbar stays until it is replaced or Retry is tapped. Retry dismisses it and asks
        // the presenter to replay its last request.
        snackbar = Snackbar.make(confirmPasswordContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                signUpPresenter.retryApi();
            }
        });
        snackbar.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // `onDestroy` of a retained fragment runs when the fragment is truly destroyed, not on
        // rotation, so only then are the snackbar and the presenter's subscriptions released.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        signUpPresenter.onDetachView();
    }

    private void addFocusChangeListener(TextInputEditText editText){
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on every focus change, gained or lost, and hides the guideline panel either
                // way.
                passwordInfoGroup.setVisibility(View.GONE);
            }
        });
    }

    private void addTextChangeListener(TextInputEditText editText,final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordInfoGroup.setVisibility(View.GONE);
                // The error is cleared only when one is set. Turning error display off also
                // removes the space the layout reserved for the message.
                if(textInputLayout.getError()!=null) {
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The saved value is the overlay's actual visibility, because `displayLoadingProgressBar`
        // never updates `isProgressBarVisible`.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }
}
