/*
 * Declares both sides of the order detail screen. The view side covers what a presenter may show:
 * loading, offline, an error text, or a fetched order with its products. The presenter side covers
 * what the view may ask for: a view to attach, an order fetch and a retry. It also lists the
 * presenter's own failure hooks.
 */
package com.dortevel.inmate.order.details;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Order;
import com.dortevel.inmate.bean.ProductItem;

import java.util.ArrayList;

public interface OrderDetailsContract {
    interface View {
        void displayLoadingProgressBar(boolean show);
        void showNoInternetConnectionLayout();
        void showApiErrorMessage(String errorMessage);
        void onOrderDetailsFetchedSuccessfully(Order order, ArrayList<ProductItem> orderList);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);
        void makeOrderDetailsCall(String orderId);
        void onFailure();
        void onException(Exception e);
        void onNoInternetConnection();
        void retryApi();
    }

}
