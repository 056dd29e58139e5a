/*
 * Defines the two sides of the letter pages screen: the view receives the saved or fetched letter,
 * the loading state, the no-connection layout and error messages, while the presenter takes save,
 * fetch and retry requests plus result callbacks.
 */
package com.dortevel.inmate.letter.letterPagesPreview;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Letter;
import com.dortevel.inmate.bean.LetterTemplateData;

import java.util.ArrayList;

public interface LetterPagesPreviewContract {

    interface View {
        void onSavingLetter(Letter savedLetter);

        void onFetchingLetter(Letter letter);

        void displayLoadingProgressBar(boolean isVisible);

        void showNoInternetConnectionLayout();

        void showApiErrorMessage(String errorMessage);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        /**
         * The activity passes letterType as the same strings it uses itself, "0" for color and "1"
         * for black and white.
         */
        void saveLetter(String letterId, String letterName, String letterType, ArrayList<LetterTemplateData> letterTemplateDataArrayList);

        void callGetLetterApi(String letterId);

        void retryApi();

        void onSavingLetter(Letter savedLetter);

        void onFetchingLetter(Letter letter);

        void onFailure();

        void onException(Exception e);

        void onNoInternetConnection();
    }

}
