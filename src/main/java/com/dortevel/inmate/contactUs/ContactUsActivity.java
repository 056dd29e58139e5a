/*
 * A contact form screen that checks five fields in a fixed order and hands the trimmed values to a
 * presenter, which reports back through the three view methods. The presenter is handed over
 * across configuration changes through onRetainCustomNonConfigurationInstance and picked up again
 * in onCreate. Only a newly built presenter gets start and onAttachView. Whether the progress
 * overlay was showing is saved in the bundle. onDestroy detaches the presenter only when no
 * onSaveInstanceState ran after the last onPause, so a recreation keeps the presenter's running
 * requests alive.
 */
package com.dortevel.inmate.contactUs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

public class ContactUsActivity extends AppCompatActivity implements ContactUsContract.View,View.OnClickListener {

    private final String TAG = ContactUsActivity.class.getSimpleName();
    private ContactUsPresenter contactUsPresenter;
    /**
     * Bundle key for whether the progress overlay was visible when state was saved.
     */
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    private TextInputEditText firstNameEditText, lastNameEditText, emailEditText, phoneNumberEditText, messageEditText;
    private TextInputLayout firstNameContainer, lastNameContainer, emailContainer, phoneNoContainer, messageContainer;
    private MaterialButton sendButton;
    private Toolbar toolbar;
    private NestedScrollView scrollView;
    private Snackbar snackbar;
    private FrameLayout progressBarGroup;

    /**
     * onSavedInstanceIsCalled is set in onSaveInstanceState and cleared in onPause. onDestroy
     * reads it to tell recreation from a real finish.
     */
    private boolean isProgressBarVisible =false, onSavedInstanceIsCalled =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        toolbar = findViewById(R.id.contact_us_toolbar);
        firstNameEditText = findViewById(R.id.first_name_edit_text);
        lastNameEditText = findViewById(R.id.last_name_edit_text);
        phoneNumberEditText = findViewById(R.id.phone_no_edit_text);
        emailEditText = findViewById(R.id.email_edit_text);
        messageEditText = findViewById(R.id.message_edit_text);
        firstNameContainer = findViewById(R.id.first_name_container);
        lastNameContainer = findViewById(R.id.last_name_container);
        phoneNoContainer = findViewById(R.id.phone_no_container);
        emailContainer = findViewById(R.id.email_container);
        messageContainer = findViewById(R.id.message_container);
        scrollView = findViewById(R.id.scroll_view);
        sendButton = findViewById(R.id.send_button);
        progressBarGroup = findViewById(R.id.progress_bar_view);


        // Reads the saved flag before the presenter is looked up, because the check below needs
        // both.
        getValueFromSavedInstance(savedInstanceState);
        initializeListeners();
        initializePresenter();

        // The overlay comes back only when the flag was saved and a retained presenter exists. A
        // saved flag with no retained presenter leaves the overlay hidden.
        if (isProgressBarVisible && getLastCustomNonConfigurationInstance() != null){
            progressBarGroup.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(this);
        }
    }


    private void getValueFromSavedInstance(Bundle savedInstance){
        if (savedInstance != null) {
            isProgressBarVisible = savedInstance.getBoolean(PROGRESS_BAR_VISIBLE, false);
        }
    }


    private void initializePresenter(){

        // Returns null on first launch, or when nothing was retained; a value here is the
        // presenter returned by onRetainCustomNonConfigurationInstance.
        contactUsPresenter = (ContactUsPresenter) getLastCustomNonConfigurationInstance();
        if (contactUsPresenter == null ){
            contactUsPresenter = new ContactUsPresenter();
            contactUsPresenter.start();
            contactUsPresenter.onAttachView();
        }
        // Runs for new and retained presenters alike, so callbacks reach this instance and not the
        // destroyed one.
        contactUsPresenter.setView(this);
    }


    private void initializeListeners(){

        addTextChangeListener(firstNameEditText,firstNameContainer);
        addTextChangeListener(lastNameEditText,lastNameContainer);
        addTextChangeListener(phoneNumberEditText,phoneNoContainer);
        addTextChangeListener(emailEditText,emailContainer);
        addTextChangeListener(messageEditText,messageContainer);
        sendButton.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; other ids fall through with no effect.
        switch (v.getId()){
            case R.id.send_button:{
                Utility.hideKeyboard(this);
                // A null Editable counts as empty. Trimming makes whitespace-only input fail the
                // empty checks below.
                String firstName = firstNameEditText.getText() == null ? "" : firstNameEditText.getText().toString().trim() ;
                String lastName = lastNameEditText.getText() == null ? "" : lastNameEditText.getText().toString().trim() ;
                String phoneNo = phoneNumberEditText.getText() == null ? "" : phoneNumberEditText.getText().toString().trim() ;
                String email = emailEditText.getText() == null ? "" :  emailEditText.getText().toString().trim() ;
                String message = messageEditText.getText() == null ?  "" : messageEditText.getText().toString().trim();

                // Checks run in order: first name, last name, phone, email, message. Only the
                // first failing field gets an error, and the form scrolls to that field's
                // container.
                if (firstName.isEmpty()){
                    firstNameContainer.setError(getString(R.string.empty_firstname));
                    scrollView.smoothScrollTo(0, firstNameContainer.getTop());
                }else if (!Rules.isNameValid(firstName)){
                    firstNameContainer.setError(getString(R.string.invalid_name));
                    scrollView.smoothScrollTo(0, firstNameContainer.getTop());
                }else if (lastName.isEmpty()){
                    lastNameContainer.setError(getString(R.string.empty_lastname));
                    scrollView.smoothScrollTo(0, lastNameContainer.getTop());
                }else if (!Rules.isNameValid(lastName)){
                    lastNameContainer.setError(getString(R.string.invalid_name));
                    scrollView.smoothScrollTo(0, lastNameContainer.getTop());
                }else if (phoneNo.isEmpty()){
                    phoneNoContainer.setError(getString(R.string.empty_contact));
                    scrollView.smoothScrollTo(0, phoneNoContainer.getTop());
                }else if (phoneNo.length() < 10){
                    phoneNoContainer.setError(getString(R.string.invalid_contact));
                    scrollView.smoothScrollTo(0, phoneNoContainer.getTop());
                }else if (email.isEmpty()){
                    emailContainer.setError(getString(R.string.empty_email));
                    scrollView.smoothScrollTo(0, emailContainer.getTop());
                }else if (!Rules.isEmailValid(email)){
                    emailContainer.setError(getString(R.string.invalid_email));
                    scrollView.smoothScrollTo(0, emailContainer.getTop());
                }else if (message.isEmpty()){
                    messageContainer.setError(getString(R.string.empty_message_text));
                    scrollView.smoothScrollTo(0, messageContainer.getTop());
                }else {
                    // Reached only when every check above passed.
                    contactUsPresenter.makeContactUsCall(firstName,lastName,phoneNo,email,message);
                }
                break;
            }

        }
    }

    @Override
    public void onSuccessfulMessage(String message){
        // After a success the overlay is hidden, the server's text is shown and all five fields
        // are emptied.
        displayLoadingProgressBar(false);
        showMessage(message);
        contactUsFormClear();

    }

    @Override
    public void displayLoadingProgressBar(boolean isRunning){
        if (isRunning){
            progressBarGroup.setVisibility(View.VISIBLE);
        }else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a short snackbar after dismissing any snackbar held in the field.
     */
    private void showMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        Snackbar snackbar = Snackbar.make(firstNameContainer, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String errorText) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Stays on screen until the retry action is tapped or another snackbar replaces it.
        snackbar = Snackbar.make(firstNameContainer, errorText, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter resends the values it stored from the last submit, not what is in
                // the fields now.
                contactUsPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on each pause, so the flag only reflects a save that happened after the latest
        // pause.
        onSavedInstanceIsCalled = false;
    }

    @Override
    public void onDestroy(){
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // The presenter is kept when state was saved, since the next instance will reuse it.
        // Otherwise its subscriptions are disposed.
        if (!onSavedInstanceIsCalled){
            contactUsPresenter.onDetachView();
        }
        super.onDestroy();
    }


    private void addTextChangeListener(TextInputEditText editText, TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing a field clears that field's error, so the error stays only until the
                // user changes the text.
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

    private void contactUsFormClear(){
        firstNameEditText.setText("");
        lastNameEditText.setText("");
        emailEditText.setText("");
        phoneNumberEditText.setText("");
        messageEditText.setText("");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This object is what getLastCustomNonConfigurationInstance returns in the next instance's
        // onCreate.
        return contactUsPresenter;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The overlay's visibility at save time is what onCreate uses to decide whether to show it
        // again.
        final boolean isRunning = progressBarGroup.getVisibility() == View.VISIBLE;
        outState.putBoolean(PROGRESS_BAR_VISIBLE, isRunning);
        onSavedInstanceIsCalled = true;
        super.onSaveInstanceState(outState);
    }
}
