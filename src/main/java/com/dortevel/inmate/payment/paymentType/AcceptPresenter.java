/*
 * Runs the payment step and reports its outcome to the view. makePaymentCall stores its arguments
 * and sends them with the saved registration token and device ID, and the observer maps the reply
 * to view callbacks. If the server replies that the signature has expired, a flag is set, and on
 * completion the device logs in again, saves the new token and retryApi resends the stored
 * payment. setView, start and onAttachView must run before a payment call, because they set the
 * view, the preferences, the network client and the disposable container that the call uses.
 */
package com.dortevel.inmate.payment.paymentType;

import android.os.Bundle;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.PaymentData;
import com.dortevel.inmate.bean.PaymentResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class AcceptPresenter implements AcceptPaymentContract.Presenter, Constant {
    /**
     * Lazily created shared instance returned by getInstance, so the view, the disposables and the
     * last payment arguments persist between callers.
     */
    private static AcceptPresenter acceptPresenter;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    private AcceptPaymentContract.View view;
    private Prefs sharedPreferences;

    /**
     * Set by the payment observer on an expired-signature reply and read in its onComplete to
     * decide whether to refresh the token; cleared when a new payment starts and when a new token
     * is saved.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Fields 34 to 38 hold the last payment arguments so retryApi can resend them unchanged after
     * a token refresh.
     */
    private String payLoad;
    private String encryptionType;
    private String totalAmount, clientName;
    private Address address;
    private String couponCode, couponValue;

     public static AcceptPresenter getInstance() {
        if (acceptPresenter == null) {
            acceptPresenter = new AcceptPresenter();
        }
        return acceptPresenter;
    }

    /**
     * Assign the View for MVP Pattern.
     *
     * @param view of AcceptPaymentContract.View
     */
    @Override
    public void setView(AcceptPaymentContract.View view) {
        this.view = view;
    }


    /**
     * Initialization on onStart of View.
     */
    @Override
    public void start() {
        // networkCalls and sharedPreferences stay null until this runs, so makePaymentCall needs
        // start first.
        sharedPreferences = Prefs.getInstance();
        networkCalls = new NetworkCalls();
    }

    /**
     * onAttachView of method Presenter to View.
     */
    @Override
    public void onAttachView() {
        // A fresh container on each attach, because onDetachView disposes the old one, and RxJava
        // disposes anything added to a disposed container at once.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onPayNowClicked(MaterialButton paymentButton, String cardNo, Address address, String assignedTaxRate, String couponCode) {
        // Only hands the click and its inputs back to the view; no request is made here.
        view.onPay(paymentButton, cardNo, address, assignedTaxRate, couponCode);
    }

    /**
     * Hit the Payment api and make payment successful.
     **/
    @Override
    public void makePaymentCall(String payLoad, String encryptionType, String totalAmount, String clientName, Address address
            , String couponCode, String couponValue) {
        // Arguments are stored before the connectivity check, so a later retryApi replays this
        // exact payment.
        this.payLoad = payLoad;
        this.encryptionType = encryptionType;
        this.totalAmount = totalAmount;
        this.clientName = clientName;
        this.address = address;
        this.couponCode = couponCode;
        this.couponValue = couponValue;
        // Reset so an expired-signature result from an earlier call cannot start a token refresh
        // after this one.
        authenticationTokenFailed = false;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new thread and results arrive on the Android main thread,
            // where the view callbacks run.
            networkCalls.makePaymentCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID()
                    , payLoad, encryptionType, totalAmount, clientName, address, couponCode, couponValue)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(paymentNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * This observer acts as an observer to Makepayment response.
     * Observer method on Make repayment api is subscribe on the NewThread thread and
     * observe method on MainThread.
     *
     * @return {@link PaymentResponse}
     */
    private Observer<PaymentResponse> paymentNetworkApiObserver() {
        return new Observer<PaymentResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Collected so onDetachView can cancel a request still in flight.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PaymentResponse paymentResponse) {
                // Results are checked in order: "success" tells the view and logs analytics when
                // payment data is present, "pending" gets its own callback, the expired-signature
                // message only sets the flag, and anything else is a failed payment. A null
                // response or null inner response shows the generic error.
                if (paymentResponse != null && paymentResponse.getResponse() != null) {
                    if (paymentResponse.getResponse().getResult().equals("success")) {
                        view.onSuccessfulPaymentDone();
                        if (paymentResponse.getPaymentData() != null) {
                            purchaseFirebaseAnalytics(paymentResponse.getPaymentData());
                        }
                    } else if (paymentResponse.getResponse().getResult().equals("pending")) {
                        view.onSuccessfulPaymentPending();
                    } else if (paymentResponse.getPaymentData() != null
                            && paymentResponse.getPaymentData().getMessage() != null
                            && paymentResponse.getPaymentData().getMessage().equals("Signature has expired.")) {
                        // No view callback here, so the progress bar stays visible while
                        // onComplete starts the token refresh.
                        authenticationTokenFailed = true;
                    } else {
                        view.onPaymentFailed();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A SocketTimeoutException shows the timeout message; any other error shows the
                // generic one.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing drops the finished subscription before refreshToken adds its own to the
                // same container.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }


    /**
     * Logs the device in again by its unique ID to get a new registration token, then the observer
     * resends the payment.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * This observer acts as an observer to LoginDevice response.
     * Observer method on login device api is subscribe on the NewThread thread and
     * observe method on MainThread.
     *
     * @return {@link RegistrationResponse}
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A token must be present: it is saved and the flag cleared, which lets onComplete
                // resend the payment. Otherwise the flag stays set, the error is shown and no
                // retry follows.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // The retry runs only when a new token was saved in onNext.
                if (!authenticationTokenFailed)
                    retryApi();
            }
        };
    }


    /**
     * Hit  RetryApi If login device or API failed.
     */
    @Override
    public void retryApi() {
        // Uses the fields from the last makePaymentCall; makePaymentCall stores them again and
        // clears the expired-token flag before sending.
        makePaymentCall(payLoad, encryptionType, totalAmount, clientName, address, couponCode, couponValue);
    }

    /**
     * Shows the no internet connection error message.
     */
    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * For handling exception.
     *
     * @param e Exception from any API's
     */
    @Override
    public void onException(Exception e) {
        String error = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        // Only a SocketTimeoutException replaces the default message.
        if (e != null && e instanceof SocketTimeoutException)
            error = InmateApplication.getInstance().getString(R.string.connection_timeout);
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(error);
    }

    /**
     * For handling Failure scenario.
     */
    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }


    @Override
    public void onDetachView() {
        // The null check covers a detach without an earlier onAttachView.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    /**
     * Logs an ecommerce_purchase event with transaction ID, total and tax from the reply; the
     * other fields are fixed values. Any exception is only printed, so analytics cannot undo the
     * success the view has already shown.
     */
    void purchaseFirebaseAnalytics(PaymentData paymentResponse) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("transaction_id", paymentResponse.getTransactionId());
            bundle.putString("affiliation", "Android Application");
            bundle.putString("value", paymentResponse.getTotalAmount());
            bundle.putString("tax", paymentResponse.getTax());
            bundle.putString("shipping", "0.0");
            bundle.putString("currency", "USD");
            bundle.putString("coupon", "no information");
            InmateApplication.getInstance().firebaseAnalytics.logEvent("ecommerce_purchase", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
