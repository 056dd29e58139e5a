/*
 * Declares what the email verification screen and its presenter expect of each other. The
 * presenter takes verify and resend requests and reports loading, messages, errors and success
 * back through View, and retryApi repeats the last request.
 */
package com.dortevel.inmate.login.emailVerification;

import com.dortevel.inmate.BasePresenter;

public interface EmailVerificationContract {

    interface View{
        void displayLoadingProgressBar(boolean isDisplayed);
        void showMessage(String msg);
        void showApiErrorMessage(String errorMessage);
        void showOTPSentSuccessfulDialogue();
        void onEmailVerifySuccessful();
    }

    interface Presenter extends BasePresenter {
        void makeVerifyEmailCall(String emailId, String verifyCode);
        void makeResendActivationCodeCall(String emailId);
        void setView(View view);
        void onNoInternetConnection();
        void onException(Exception e);
        void onFailure();
        void retryApi();

    }

}
