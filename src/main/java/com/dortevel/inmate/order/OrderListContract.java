/*
 * Defines the two sides of the order list screen: the view shows orders, a loading indicator, an
 * offline layout or an error message, while the presenter fetches orders, retries the last call
 * and turns failures into view updates.
 */
package com.dortevel.inmate.order;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.OrderDetail;

import java.util.ArrayList;

/**
 * MVP View and Presenter interface
 */
public interface OrderListContract {

    interface View {
        void onFetchingMyOrderItems(ArrayList<OrderDetail> orderDetailArrayList);

        void displayLoadingProgressBar(boolean display);

        void showNoInternetConnectionLayout();

        void showApiErrorMessage(String errorMessage);
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        void makeMyOrderItemCall();

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();
    }
}
