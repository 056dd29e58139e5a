/*
 * Declares both sides of the layout selection screen: the presenter has a layout call and a retry,
 * and the view receives the layout list, error messages, the offline state and loading visibility.
 * The activity implements View and binds itself through setView.
 */
package com.dortevel.inmate.pictureCard.pictureCardLayout;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.PictureCardLayout;

import java.util.ArrayList;

public interface PictureCardLayoutSelectionContract {
    interface Presenter extends BasePresenter {
        void makeLayoutCall();
        void onFailure();
        void onNoInternetConnection();
        void onException(Exception e);
        void retryApi();
        void setView(View view);
    }

    interface View {
        void onFetchingList(ArrayList<PictureCardLayout> pictureCardLayoutArrayList);
        void showApiErrorMessage(String message);
        void showNoInternetConnectionLayout();
        void displayLoadingProgressBar(boolean visible);
    }

}
