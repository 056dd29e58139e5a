/*
 * Declares the View/Presenter pair for the home screen: the presenter receives its view through
 * setView, starts makeHomeDataCall or retryApi, and reports back through
 * onFetchingListSuccessfully, the no-connection layout, an error message, or the loading-bar
 * toggle.
 */
package com.dortevel.inmate.home;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.HomeData;

/**
 * @apiNote This Contract class contains View and Presenter interface.
 */
public interface HomeContract {
    interface View extends BaseView<HomeContract.Presenter> {

        void onFetchingListSuccessfully(HomeData homeData);

        void showNoInternetConnectionLayout();

        void showApiErrorMessage(String message);

        void displayLoadingProgressBar(boolean b);
    }

    interface Presenter extends BasePresenter {
        void setView(HomeContract.View view);

        void retryApi();

        void onNoInternetConnection();

        void makeHomeDataCall();

        void onException(Exception e);

        void onFailure();
    }
}
