/*
 * Splits the change-password screen into a View, which shows progress, messages and the success
 * exit, and a Presenter, which sends and retries the request and maps failures to View calls.
 */
package com.dortevel.inmate.profile.changePassword;

import com.dortevel.inmate.BasePresenter;

public interface ChangePasswordContract {
    interface View {
        void displayLoadingProgressBar(boolean display);

        void showApiErrorMessage(String message);

        void showMessage(String message);

        void openViewProfileScreen(String result);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        void makeChangePasswordCall(String oldPassCode, String newPassCode);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

    }
}
