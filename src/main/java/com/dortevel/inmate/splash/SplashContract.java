/*
 * Pairs the splash screen's view and presenter interfaces: the presenter registers the device and
 * reports back through onSuccessfulRegistration with whether the push token was sent, or through
 * the failure and exception callbacks.
 */
package com.dortevel.inmate.splash;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;

public class SplashContract {
    interface View extends BaseView<Presenter> {
        void onNoInternetConnection();

        void displayLoadingProgressBar(boolean b);

        void onSuccessfulRegistration(boolean b);

        void onDeviceLoginFail();

        void onException(Exception e);
    }

    interface Presenter extends BasePresenter {

        void onRegistrationFail();

        void onNoInternetConnection();

        void onException(Exception e);

        void onSuccessfulRegistration(String pushNotificationToken);

        void makeRegistrationDeviceCall(  );

        void setView(View view);

        void retryApi();
    }
}
