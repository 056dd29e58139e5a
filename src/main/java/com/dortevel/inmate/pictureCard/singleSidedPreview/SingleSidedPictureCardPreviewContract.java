/*
 * Declares the view and presenter pair for the single-sided picture card preview. The presenter
 * runs the move-to-cart request and reports loading state, messages, retryable API errors and
 * success through View.
 */
package com.dortevel.inmate.pictureCard.singleSidedPreview;

import com.dortevel.inmate.BasePresenter;

public interface SingleSidedPictureCardPreviewContract {

    interface View {

        void displayLoadingProgressBar(boolean isVisible);

        void showMessage(String message);

        void showApiErrorMessage(String message);

        void onSuccess();
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makeMoveToCartCall(String prodId, String prodType);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();
    }
}
