/*
 * Contract between a picture card preview screen and its presenter: the presenter adds a product
 * to the cart by id and type, and the view shows progress, errors or success.
 */
package com.dortevel.inmate.pictureCard.doubleSidedPreview;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;

public interface DoubleSidedPictureCardPreviewContact {

    interface Presenter extends BasePresenter {

        void setView(DoubleSidedPictureCardPreviewContact.View view);

        void makeMoveToCartCall(String productId, String productType);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

    }

    interface View extends BaseView<Presenter> {

        void showMessage(String message);

        void showApiErrorMessage(String message);

        void displayLoadingProgressBar(boolean shouldDisplay);

        void onSuccess();
    }

}
