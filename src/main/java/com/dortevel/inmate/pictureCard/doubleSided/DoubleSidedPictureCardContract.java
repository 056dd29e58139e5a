/*
 * Pairs a view and a presenter for a double-sided picture card screen: the presenter saves or
 * loads a card by id and reports outcomes through the view's callbacks for saved or fetched cards,
 * API errors, loading state and lost connection.
 */
package com.dortevel.inmate.pictureCard.doubleSided;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.PictureCard;

public interface DoubleSidedPictureCardContract {

    interface View {

        void onSuccessfullySavingCard(PictureCard pictureCard);

        void onFetchingPictureCardData(PictureCard pictureCard);

        void showApiErrorMessage(String error);

        void displayLoadingProgressBar(boolean isShowing);

        void showNoInternetConnectionLayout();
    }

    interface Presenter extends BasePresenter {

        void retryApi();

        void setView(View view);

        void savePictureCard(PictureCard pictureCard);

        /**
         * These three presenter methods take the failure, exception and no-connection outcomes of
         * a call.
         */
        void onFailure();

        void onException(Exception e);

        void onNoInternetConnection();

        void makePictureCardDataCall(String pictureCardId);

        void onFetchingPictureCardData(PictureCard pictureCard);
    }
}
