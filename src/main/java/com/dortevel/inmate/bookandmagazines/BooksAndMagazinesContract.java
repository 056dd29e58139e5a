/*
 * Pairs the callbacks the list screen implements with the operations it calls on its presenter, so
 * the fragment and presenter talk only through these two interfaces.
 */
package com.dortevel.inmate.bookandmagazines;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.BooksAndMagazinesData;

public interface BooksAndMagazinesContract {
    public interface View {
        void displayLoadingProgressBar(boolean visible);

        void onSuccess(BooksAndMagazinesData booksAndMagazinesData);

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    public interface Presenter extends BasePresenter {
        void setView(View view);

        /**
         * The presenter's implementation takes these as the page offset and the search text.
         */
        void makeBooksAndMagazinesCall(int i, String s);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();
    }
}
