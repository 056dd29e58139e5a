/*
 * Defines the profile screen's two sides: a presenter that loads the profile and reports failures,
 * and a view that shows loading state, messages, the offline layout and the loaded profile.
 */
package com.dortevel.inmate.profile;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Profile;

public interface ProfileContract {

    interface Presenter extends BasePresenter {

        void setView(ProfileContract.View view);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void viewProfileCall();

    }

    interface View {

        void showNoInternetConnectionLayout();

        void displayLoadingProgressBar(boolean flag);

        void showMessage(String message);

        void showApiErrorMessage(String message);

        void setViewProfile(Profile profile);
    }
}
