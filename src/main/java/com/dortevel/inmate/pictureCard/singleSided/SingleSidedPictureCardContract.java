/*
 * Declares both sides of the single-sided picture card screen: the presenter loads a card by id,
 * saves a card and retries, and the view shows loading, offline and error states and receives the
 * loaded or saved card.
 */
package com.dortevel.inmate.pictureCard.singleSided;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.PictureCard;

public interface SingleSidedPictureCardContract {
    interface Presenter extends BasePresenter {
        void onFailure();
        void onNoInternetConnection();
        void onException(Exception e);
        /**
         * Mirrors the view method of the same name, taking the same PictureCard.
         */
        void onFetchingPictureCardData(PictureCard pictureCard);

        void makePictureCardDataCall(String pictureCardId);
        void savePictureCard(PictureCard pictureCard);
        void setView(View view);
        void retryApi();
    }

    interface View {
        void displayLoadingProgressBar(boolean visible);
        void showNoInternetConnectionLayout();
        void showApiErrorMessage(String message);
        void onFetchingPictureCardData(PictureCard pictureCard);
        void onSuccessfullySavingCard(PictureCard pictureCard);
    }
}
