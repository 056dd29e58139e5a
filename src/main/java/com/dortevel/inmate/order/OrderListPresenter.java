/*
 * Fetches the user's orders with RxJava, running each network call on a new thread and delivering
 * results on the main thread to the attached view. When the server reports an expired signature,
 * the order observer flags it, and on completion the presenter logs the device in again, saves the
 * new registration token and retries the order call. Errors, failed results and a missing
 * connection all end with the view hiding its progress and showing a message. start, onAttachView
 * and setView must all run before makeMyOrderItemCall, which uses the network client, the
 * disposable container and the view.
 */
package com.dortevel.inmate.order;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.MyOrderResponse;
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

/**
 * This class which implements MvpPresenter interface and handle api call and response
 */
public class OrderListPresenter implements OrderListContract.Presenter, Constant {

    private OrderListContract.View view;
    private final String TAG = OrderListPresenter.class.getSimpleName();
    private CompositeDisposable compositeDisposable;
    private Prefs sharedPreferences;
    private NetworkCalls networkCalls;
    /**
     * Which call retryApi should repeat; -1 until the first order request, so a retry before that
     * does nothing.
     */
    private int apiCalled = -1;
    private final int MY_ORDER_LIST = 1;
    private final int DELETE_PRODUCT = 2;
    /**
     * Set by the order observer when the signature has expired and read in its onComplete to start
     * a token refresh; cleared by a successful refresh, which then allows the retry.
     */
    private boolean authenticationFailed;
    private boolean productDeleted = false;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A disposed CompositeDisposable disposes anything added later, so a new one is needed
        // after each onDetachView.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(OrderListContract.View mvpView) {
        this.view = mvpView;
    }

    @Override
    public void makeMyOrderItemCall() {
        apiCalled = MY_ORDER_LIST;
        // Reset on each request so a flag left from an earlier expiry cannot trigger a refresh.
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The call reads the saved registration token and UUID at request time, so a token
            // saved by refreshToken is used on the retry.
            networkCalls.makeMyOrderItemCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateMyOrderItemsNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<MyOrderResponse> generateMyOrderItemsNetworkApiObserver() {
        return new Observer<MyOrderResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(MyOrderResponse myOrderResponse) {
                if (myOrderResponse != null) {
                    // Only the "success" result delivers orders; an expired signature is only
                    // remembered, with no error shown, and any other result goes to onFailure.
                    if (myOrderResponse.getResponse().getResult().equals("success")) {
                        view.onFetchingMyOrderItems(myOrderResponse.getMyOrderData().getOrderdetail());
                    } else if (myOrderResponse.getMyOrderData().getMessage() != null &&
                            myOrderResponse.getMyOrderData().getMessage().equals("Signature has expired.")) {
                        authenticationFailed = true;
                    } else {
                        onFailure();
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
                // Clears the finished subscriptions before a possible refresh adds new ones.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Reset device access token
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

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A missing token leaves authenticationFailed true, so onComplete does not retry
                // and the user sees the failure message instead.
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
        };
    }


    @Override
    public void retryApi() {
        // Only MY_ORDER_LIST is handled; any other value of apiCalled makes a retry do nothing.
        switch (apiCalled) {
            case MY_ORDER_LIST:
                makeMyOrderItemCall();
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // A SocketTimeoutException gets the timeout message; every other error, and a null one,
        // gets the generic message.
        if (exception != null && exception instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Null before the first onAttachView; disposing cancels in-flight calls so their callbacks
        // never reach the view.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
