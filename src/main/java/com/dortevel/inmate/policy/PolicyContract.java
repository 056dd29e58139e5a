/*
 * Declares the view and presenter pair for the policy screen. The presenter fetches the policy,
 * with retry and error reporting, and delivers it to the view through onSuccess.
 */
package com.dortevel.inmate.policy;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Policy;

public interface PolicyContract {

    interface View {

        void onSuccess(Policy policy);

        void displayLoadingProgressBar(boolean isVisible);

        void showMessage(String message);

        void showApiErrorMessage(String message);

    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makePolicyCall();

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();
    }
}
