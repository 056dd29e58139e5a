/*
 * Groups the interfaces behind letter editing. View receives the fetched backgrounds, messages and
 * loading state. Presenter drives the background API call and its error paths.
 * EditLetterSubscriber keeps EditLetterObserver instances and passes page-edit and new-page events
 * on to them.
 */
package com.dortevel.inmate.letter.letterEdit;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterTemplateData;

import java.util.ArrayList;

public interface LetterEditContract {

    interface View {
        void onFetchingBackgroundImages(ArrayList<LetterBackgroundImage> letterBackgroundImages);

        void showMessage(String message);

        void showApiErrorMessage(String error);

        void displayLoadingProgressBar(boolean flag);
    }

    interface Presenter extends BasePresenter {
        void onNoInternetConnection();

        void onFailure();

        void onException(Exception exception);

        void retryApi();

        void makeBackgroundApiCall();

        void setView(View view);
    }

    /**
     * Its event methods mirror the observer callbacks, with onAddingSecondaryTypePageComplete
     * delivered as onNewLetterPageAdded.
     */
    interface EditLetterSubscriber {
        void registerSubscriber(EditLetterObserver editLetterObserver);

        void unregisterSubscriber(EditLetterObserver editLetterObserver);

        void onCompletingPageEditing(int position, LetterTemplateData letterTemplateData);

        void onAddingSecondaryTypePageComplete(LetterTemplateData letterTemplateData);
    }

    interface EditLetterObserver {
        void onCompletingPageEditing(int position, LetterTemplateData letterTemplateData);

        void onNewLetterPageAdded(LetterTemplateData letterTemplateData);
    }
}
