/*
 * Defines the two sides of the move-to-cart screen: the View the activity implements to show
 * progress, messages and success, and the Presenter that sends, fails and retries the request.
 */
package com.dortevel.inmate.postcard.preview;

import com.dortevel.inmate.BasePresenter;

public interface PostcardPreviewContract {

    interface View {

        void onSuccess();

        void displayLoadingProgressBar(boolean status);

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makeMoveToCartCall(String postcardId, String productType);

        void onFailure();

        void onException(Exception e);

        void onNoInternetConnection();

        void retryApi();
    }

}
