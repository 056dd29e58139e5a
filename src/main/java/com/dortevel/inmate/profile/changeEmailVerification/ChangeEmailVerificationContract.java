package com.dortevel.inmate.profile.changeEmailVerification;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.ChangeEmail;

/**
 * Contract class contain methods which are responsible for implementing change email verification process.
 * ChangeEmailVerificationFragment will use this class to display data or error validation on screen
 */
public interface ChangeEmailVerificationContract {

    /**
     * Callbacks the presenter drives on the screen; every call arrives on the main thread, since
     * network results are observed there.
     */
    interface View {

        void onNoInternetConnection();
        void displayLoadingProgressBar(boolean value);

        void onEmailVerifyFail(String errorMessage);
        void onChangeEmailVerifySuccessful(String message);
        void showOTPSentSuccessfulDialogue(String message);

        void onException(Exception e);

    }

    /**
     * The make* calls start requests; the on* methods are the presenter's own result handlers and
     * are invoked from inside it.
     */
    interface Presenter extends BasePresenter {
        void setView(ChangeEmailVerificationContract.View view);
        void makeResendActivationCodeCall(String email);
        void onResendActivationCodeSuccess(ChangeEmail changeEmail);
        void onResendActivationCodeFail(String errorMessage);

        void makeVerifyChangeEmailCall(String email, String otp);
        void onChangeEmailVerificationSuccess(ChangeEmail changeEmail);
        void onChangeEmailVerificationFail(String errorMessage);

        void onException(Exception e);
        void onNoInternetConnection();
    }
}
