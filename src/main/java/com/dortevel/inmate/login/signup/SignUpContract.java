/*
 * Declares how the sign-up screen and its presenter talk to each other: the view shows progress,
 * messages and success, and the presenter registers, reports failures and can replay the request.
 */
package com.dortevel.inmate.login.signup;

import com.dortevel.inmate.BasePresenter;

public interface SignUpContract {
    interface View{
        void displayLoadingProgressBar(boolean isVisible);
        void showMessage(String message);
        void showApiErrorMessage(String message);
        void onSuccessfulRegistration();

    }

    interface Presenter extends BasePresenter {
        void onNoInternetConnection();
        void onException(Exception e);
        void onFailure();
        void setView(View view);
        void makeUserRegistrationCall(String email,String password);
        void retryApi();
    }
}
