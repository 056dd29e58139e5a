/*
 * Contract between the contact form screen and its presenter. The view shows progress, success
 * text and retryable errors. The presenter sends the form, retries it and turns network results
 * into those view calls.
 */
package com.dortevel.inmate.contactUs;

import com.dortevel.inmate.BasePresenter;

public interface ContactUsContract {

    interface View{
        void onSuccessfulMessage(String message);
        void displayLoadingProgressBar(boolean isRunning);
        void showApiErrorMessage(String errorText);

    }
    interface Presenter extends BasePresenter{
        void setView(View view);
        void makeContactUsCall(String firstName,String lastName,String contactNo,String email,String message);
        void retryApi();

        void onNoInternetConnection();
        void onException(Exception exception);
        void onFailure();
        void onContactUsSuccessFull(String response);
    }
}
