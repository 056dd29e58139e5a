/*
 * Declares both sides of the change-email screen: a view that shows progress, messages and the
 * verification step, and a presenter that takes the view, sends or retries the request and turns
 * no-connection, exception and failure outcomes into view calls.
 */
package com.dortevel.inmate.profile.changeEmail;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.ChangeEmail;

public interface ChangeEmailContract {
    interface View extends BaseView<Presenter> {
        void displayLoadingProgressBar(boolean displayProgressBar);

        void showApiErrorMessage(String message);

        void showMessage(String message);

        void openVerificationScreen(ChangeEmail body);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        void makeChangeEmailCall(String email, String password);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();
    }
}
