/*
 * Defines how the cart screen and its presenter talk: the presenter makes calls to fetch items,
 * delete an item, move one to saved items and retry. It answers through the view with the items
 * and tax, success confirmations, the no-internet layout, an error message or the progress state.
 */
package com.dortevel.inmate.cart;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.CartItem;
import com.dortevel.inmate.bean.Tax;

import java.util.ArrayList;

public interface CartItemListContract
{
    interface View{
        void onFetchingCartItems(ArrayList<CartItem> cartItems, Tax tax);

        void onCartItemDeletedSuccessfully();

        void onSuccessfullyMovedToSavedItems();

        void showNoInternetConnectionLayout();

        void showApiErrorMessage(String message);

        void displayLoadingProgressBar(boolean status);
    }

    interface Presenter extends BasePresenter
    {
        void setView(CartItemListContract.View view);

        void makeCartItemCall();

        void makeCartItemDeleteCall(String prodId, String productType);

        void makeMoveToSavedItemsCall(String prodId, String productType);

        void onNoInternetConnection();

        void retryApi();

        void onFailure();

        void onException(Exception e);
    }
}
