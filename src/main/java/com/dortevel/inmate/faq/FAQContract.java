/*
 * Defines the presenter and view roles of the FAQ screen: the presenter fetches FAQs, handles
 * connection and server failures, and can retry; the view shows progress, error messages and the
 * resulting list.
 */
package com.dortevel.inmate.faq;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.FAQ;

import java.util.ArrayList;

public interface FAQContract {

    interface Presenter extends BasePresenter {

        void setView(FAQContract.View view);

        void makeFAQCall();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void retryApi();
    }

    interface View extends BaseView<Presenter> {

        void displayLoadingProgressBar(boolean shouldDisplay);

        void showApiErrorMessage(String message);

        void onSuccessfulResponse(ArrayList<FAQ> faqList);
    }
}
