/*
 * Pairs a payment screen with its presenter: the View side receives payment outcomes, API error
 * text and loading-state toggles, while the Presenter side takes its view through setView and
 * exposes the payment request plus handlers for failure, missing connectivity and exceptions.
 */
package com.dortevel.inmate.payment.paymentType;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Address;

public interface AcceptPaymentContract {

    interface View {
        void onSuccessfulPaymentDone();

        void onSuccessfulPaymentPending();

        void onPaymentFailed();

        void showApiErrorMessage(String error);

        void displayLoadingProgressBar(boolean flag);

        void onPay(MaterialButton materialButton, String postPaidAmount, Address address, String firstName, String lastName);
    }

    interface Presenter extends BasePresenter {
        void makePaymentCall(String amount, String eid, String jwtToken, String transactionAuthCode, Address address, String description, String amountSent);

        void setView(View view);

        void retryApi();

        void onFailure();

        void onNoInternetConnection();

        void onException(Exception exception);

        /**
         * Has the same parameter list, in the same order, as View.onPay.
         */
        void onPayNowClicked(MaterialButton payButton, String postPaidAmount, Address address, String firstName, String lastName);
    }
}
