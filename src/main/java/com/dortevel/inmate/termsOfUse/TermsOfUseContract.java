/*
 * Defines both sides of the terms-of-use screen: the View methods the presenter calls to show
 * progress, messages, errors and the loaded terms, and the Presenter methods driven by the screen
 * and by network results.
 */
package com.dortevel.inmate.termsOfUse;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.TermsOfUse;

public interface TermsOfUseContract {
    interface View extends BaseView<TermsOfUseContract.Presenter> {
        void onNoInternetConnection();

        void displayLoadingProgressBar(boolean isVisible);

        void onException(Exception exception);

        void showMessage(String message);

        void onSucessfulMessage(TermsOfUse termsOfUse);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        void onNoInternetConnection();

        void makeTermsOfUseCall();

        void onTermsOfUseSuccessFull(TermsOfUse termsOfUse);

        void onTermsOfUseFail(String message);

        void onException(Exception exception);
    }
}
