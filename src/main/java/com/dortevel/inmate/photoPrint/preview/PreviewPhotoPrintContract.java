/*
 * Defines both sides of the preview screen's model-view-presenter split: View methods the
 * presenter calls to show progress, messages and the cart result, and Presenter methods the
 * activity calls to start and retry the move-to-cart request.
 */
package com.dortevel.inmate.photoPrint.preview;

import com.dortevel.inmate.BasePresenter;

public interface PreviewPhotoPrintContract {
    interface View {

        void displayLoadingProgressBar(boolean displayProgressBar);

        void showNoInternetConnectionLayout();

        void showMessage(String message);

        void showApiErrorMessage(String message);

        void onCheckoutItemToCart();
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void retryApi();

        void makeCheckoutItemToCartCall(String productId, String productType);
    }
}
