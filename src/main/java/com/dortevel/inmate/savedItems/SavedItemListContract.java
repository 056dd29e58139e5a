/*
 * Defines both sides of the saved items screen: the View callbacks the presenter uses to deliver
 * results and UI states, and the Presenter operations the view triggers.
 */
package com.dortevel.inmate.savedItems;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.SavedItem;

import java.util.ArrayList;

/**
 * Contract interface between the saved item list view and SavedItemListPresenter.
 */
public interface SavedItemListContract {

    interface View {

        void onFetchingSavedItems(ArrayList<SavedItem> savedItemArrayList);

        void onSavedItemDeleted();

        void onSavedItemMovedToCart();

        void displayLoadingProgressBar(boolean reload);

        void showNoInternetConnectionLayout();

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    /**
     * setView must be called before results arrive, since each result is delivered through one of
     * the View methods.
     */
    interface Presenter extends BasePresenter {

        void setView(View view);

        void onFailure();

        void onNoInternetConnection();

        void onException(Exception e);

        void makeSavedItemCall();

        void makeMoveToCartCall(String id, String productType);

        void makeProductDeleteCall(String id, String productType);

        void retryApi();
    }
}
