/*
 * Declares the contract between the border sheet and its presenter: the view receives fetched
 * border data, loading state and messages, while the presenter drives the fetch, retry and error
 * paths. A separate observer and subscriber pair lets one party register to be told which border
 * was picked.
 */
package com.dortevel.inmate.postcard.postcardBorder;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.BorderData;
import com.dortevel.inmate.bean.PostCardBorder;

public interface BorderListContract {

    interface View extends BaseView<Presenter> {

        void onFetchingBorderData(BorderData borderData);

        void displayLoadingProgressBar(boolean isLoading);

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makeBorderListCall();

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();

        BorderListContract.BorderObserver getBorderObserver();
    }

    interface BorderObserver {
        void onSelectingBorder(PostCardBorder postCardBorder);
    }

    interface BorderSubscriber {
        void registerSubscriber(BorderObserver observer);
        void unregisterSubscriber(BorderObserver observer);
    }
}
