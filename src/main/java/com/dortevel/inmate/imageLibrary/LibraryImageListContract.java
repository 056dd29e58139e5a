/*
 * Defines the split between the library list screen and its presenter: the view receives pages,
 * progress changes and error text, and the presenter owns the network calls, error routing and
 * retry of the last request.
 */
package com.dortevel.inmate.imageLibrary;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.LibraryImagesData;

public interface LibraryImageListContract {

    interface View {

        void onSuccessfulFetchingData(LibraryImagesData libraryImagesData);

        void displayLoadingProgressBar(boolean visible);

        void showApiErrorMessage(String message);

    }

    interface Presenter extends BasePresenter {

        void setView(LibraryImageListContract.View view);

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void makeLibraryImageListCall(int index, String productType);

        void retryApi();

    }

}
