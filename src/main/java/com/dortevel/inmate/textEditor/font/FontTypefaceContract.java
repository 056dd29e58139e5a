/*
 * Contract between the font list screen and its presenter. The View side receives fetched fonts
 * and display-state changes. The Presenter side starts fetches and retries and handles
 * connectivity, exception and failure outcomes.
 */
package com.dortevel.inmate.textEditor.font;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.FontTypeface;

import java.util.ArrayList;

public interface FontTypefaceContract {

    interface View extends BaseView<Presenter> {

        void onFetchingFontData(ArrayList<FontTypeface> typefaceArrayList);

        void displayLoadingProgressBar(boolean progressBarStatus);

        void showMessage(String message);

        void showApiErrorMessage(String error);

    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void makeFontCall();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void retryApi();
    }
}
