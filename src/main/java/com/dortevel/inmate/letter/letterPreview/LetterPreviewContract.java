/*
 * Pairs the callbacks the letter preview screen implements with the presenter operations it calls,
 * such as moving a letter to the cart and retrying a failed request.
 */
package com.dortevel.inmate.letter.letterPreview;

import com.dortevel.inmate.BasePresenter;

public interface LetterPreviewContract {

    interface View {
        void onSuccess(String message);

        void displayLoadingProgressBar(boolean isVisible);

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void onFailure();

        void onNoInternetConnection();

        void onException(Exception e);

        void setView(LetterPreviewContract.View view);

        void retryApi();

        /**
         * Takes the letter id and a product specification id, both passed as strings.
         */
        void makeMoveToCartCall(String letterId, String productSpecificationsId);
    }
}
