/*
 * Pairs the login view and presenter. The view shows progress, short messages and retryable API
 * errors, and reacts to a successful login. The presenter runs the email/password login, handles
 * no-connection, exception and failure cases, and exposes retryApi.
 */
package com.dortevel.inmate.login;

import com.dortevel.inmate.BasePresenter;

public interface LoginContract {
    interface View {
        void onSuccessfulLogin();
        public void displayLoadingProgressBar(boolean showLoadingProgressBar);
        public void showMessage(String message);
        public void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {
        public void setView(View view);
        public void makeLoginCall(String email, String password);
        public void onNoInternetConnection();
        public void onException(Exception e);
        public void onFailure();
        public void retryApi();
    }
}
