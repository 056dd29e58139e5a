/*
 * Defines the two sides of the layout selection screen: the view receives a fetched list plus
 * progress and error display calls, and the presenter takes the view and exposes the two fetch
 * requests, a retry, and error hooks that report back to the view.
 */
package com.dortevel.inmate.letter.letterLayout;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.LetterLayout;

import java.util.ArrayList;

public interface LetterPageLayoutSelectionContract {

    interface View extends BaseView<Presenter> {

        void onFetchingList(ArrayList<LetterLayout> letterLayoutArrayList);

        void displayLoadingProgressBar(boolean visible);

        void showNoInternetConnectionLayout();

        void showApiErrorMessage(String message);

    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makePrimaryLayoutCall();

        void makeSecondaryLayoutCall();

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();

    }

}
