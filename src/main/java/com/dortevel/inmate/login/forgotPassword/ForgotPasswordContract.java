/*
 * Links the forgot-password screen to its presenter: the presenter sends an activation code,
 * submits the email, code and new password, and can repeat the last request. It reports
 * no-connection, exception and failure outcomes back through the view's loading, message and error
 * callbacks.
 */
package com.dortevel.inmate.login.forgotPassword;

import com.dortevel.inmate.BasePresenter;

public interface ForgotPasswordContract {
    interface View {
        void showOTPSentSuccessfulDialogue();

        void onChangePasswordSuccessful();

        void displayLoadingProgressBar(boolean isProgressBarVisible);

        void showApiErrorMessage(String message);

        void showMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        void makeSendActivationCodeCall(String emailId);

        void makeChangePasswordCall(String emailId, String otp, String password);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();
    }
}
