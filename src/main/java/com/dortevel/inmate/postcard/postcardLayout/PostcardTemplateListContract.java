/*
 * Pairs a view and a presenter for loading postcard template data. The presenter runs the request
 * and routes success, failures, missing connectivity and exceptions to the view's loading, error
 * and data callbacks.
 */
package com.dortevel.inmate.postcard.postcardLayout;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.PostcardLayoutsData;

public interface PostcardTemplateListContract {
    interface View extends BaseView<Presenter> {
        void displayLoadingProgressBar(boolean isLoading);

        void showApiErrorMessage(String error);

        void onFetchingTemplateData(PostcardLayoutsData dataObject);
    }


    interface Presenter extends BasePresenter {
        void makePostCardTemplateListCall();

        void onException(Exception e);

        void onFailure();

        void retryApi();

        void onNoInternetConnection();

        void setView(View view);
    }
}
