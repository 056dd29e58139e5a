/*
 * Defines the calls between the coupon screen and its presenter. The presenter issues the network
 * requests and reports back through the View callbacks for list data, a validated coupon,
 * progress, the offline state and messages.
 */
package com.dortevel.inmate.cart.coupon;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.CouponItem;

import java.util.ArrayList;

public interface CouponsListContract {

    interface View extends BaseView<Presenter> {

        void onItemListReceived(ArrayList<CouponItem> couponItems);

        void onCouponValidatedSuccessfully(CouponItem couponItem);

        void displayLoadingProgressBar(boolean showLoadingUi);

        void showNoInternetConnectionLayout();

        void showMessage(String message);

        void showApiErrorMessage(String message);


    }

    interface Presenter extends BasePresenter {

        void onFetchingCouponList(ArrayList<CouponItem> couponItems);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void makeCouponListCall();

        void makeCouponValidationCall(String couponCode);

        /**
         * The view is supplied here rather than through setPresenter, and must be set before any
         * request.
         */
        void setView(View currentView);
    }
}
