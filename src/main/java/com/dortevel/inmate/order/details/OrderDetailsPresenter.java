/*
 * Fetches one order's details from the server with RxJava, running the call on a new thread and
 * delivering results on the main thread to the view last passed to setView. Before the first
 * fetch, callers must run onAttachView and start, which create the disposable container and the
 * network and preference helpers, and then setView. When the server reports an expired signature,
 * the presenter requests a new device token, saves it and repeats the fetch with the stored order
 * id. Every other failure ends as an error message on the view.
 */
package com.dortevel.inmate.order.details;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.OrderDetailsResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class OrderDetailsPresenter implements OrderDetailsContract.Presenter, Constant {
    private CompositeDisposable compositeDisposable;
    private OrderDetailsContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    /**
     * Set when a response says the signature has expired; the order call's onComplete reads it to
     * start a token refresh, and saving a new token or starting a new fetch clears it.
     */
    private boolean authenticationFailed;
    /**
     * Remembered so that retryApi and the retry after a token refresh fetch the same order.
     */
    private String orderId = "";


    @Override
    public void setView(OrderDetailsContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makeOrderDetailsCall(String orderId) {
        this.orderId = orderId;
        authenticationFailed = false;
        // When offline, no request is made and the view only gets the error message.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Token and UUID are read from preferences on every call, so a retry after
            // refreshToken sends the newly saved token.
            Observable<OrderDetailsResponse> observable = networkCalls.makeOrderDetailsCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(),  orderId);
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<OrderDetailsResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(OrderDetailsResponse orderDetailsResponse) {
                            if (orderDetailsResponse != null) {
                                if (orderDetailsResponse.getResponse().getResult().equals("success")) {
                                    view.onOrderDetailsFetchedSuccessfully(orderDetailsResponse.getOrderDetailsData().getOrderDetails(), orderDetailsResponse.getOrderDetailsData().getProductList());
                                } else {
                                    // An expired signature shows no error here; the refresh starts
                                    // only once the stream completes.
                                    if (orderDetailsResponse.getOrderDetailsData().getMessage() != null &&
                                            orderDetailsResponse.getOrderDetailsData().getMessage().equals("Signature has expired.")){
                                        authenticationFailed = true;
                                    }else {
                                        onFailure();
                                    }
                                }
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
                            // Clears the finished subscription before a refresh may add a new one
                            // to the same container.
                            compositeDisposable.clear();
                            if (authenticationFailed) {
                                refreshToken();
                            }
                        }
                    });
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Logs the device in again with its unique id to get a new registration token. On success the
     * flag is cleared and onComplete repeats the order fetch. A response without a token reports a
     * failure and leaves the flag set, so no retry follows.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            Observable<RegistrationResponse> observable = networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId());
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RegistrationResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(RegistrationResponse registrationResponse) {
                            if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                                authenticationFailed = false;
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
                            compositeDisposable.clear();
                            if (!authenticationFailed) {
                                retryApi();
                            }
                        }
                    });
        } else {
            onNoInternetConnection();
        }
    }

    @Override
    public void retryApi() {
        // Uses the id stored by the last fetch, so the view does not have to pass it again.
        makeOrderDetailsCall(orderId);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Starts from the generic message; only a socket timeout gets the connection-timeout text
        // instead.
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null){
            if (e instanceof SocketTimeoutException){
                message = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }
        view.showApiErrorMessage(message);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // The null check covers a presenter detached before onAttachView ran; disposing cancels
        // any call still in flight.
        if(compositeDisposable != null){
            compositeDisposable.dispose();
        }
    }

}
