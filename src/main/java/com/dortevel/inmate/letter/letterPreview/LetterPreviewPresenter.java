/*
 * Drives the letter preview's "move to cart" request. makeMoveToCartCall sends the stored
 * registration token and UUID with the product id and type on a new thread, and the result comes
 * back on the main thread to an observer that updates the view. If the reply reports an expired
 * signature, the observer only sets authenticationFailed. Its onComplete then runs refreshToken,
 * whose observer saves a new device token and on completion calls retryApi to repeat the cart
 * call. onAttachView and start must run before any call, since they create the disposable
 * container, network client and preferences used here.
 */
package com.dortevel.inmate.letter.letterPreview;

import android.os.Bundle;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.MoveToCartResponse;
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
 * Presenter class of letter preview.
 */
public class LetterPreviewPresenter implements LetterPreviewContract.Presenter, Constant {

    private final String PRODUCT_ID = "product_id";
    private final String PRODUCT_TYPE = "product_type";
    private final String LETTER_MOVE_TO_CART = "letter_move_cart";
    private LetterPreviewContract.View view;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    /**
     * Remembered by makeMoveToCartCall so that retryApi and the analytics event can reuse the last
     * product.
     */
    private String productId,productType;
    private Prefs sharedPreferences;
    /**
     * Set when the cart call reports an expired signature, and cleared when a refreshed token is
     * saved or a new cart call starts.
     */
    private boolean authenticationFailed = false;

    /**
     * Creates the container that both observers add their subscriptions to in onSubscribe, so it
     * must exist before any call subscribes.
     */
    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(LetterPreviewContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences=Prefs.getInstance();
    }

    @Override
    public void makeMoveToCartCall(String productId, String productType) {
        this.productId=productId;
        this.productType=productType;
        // Reset at the start of every attempt so that a flag left over from an earlier expired
        // reply cannot trigger another refresh.
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID(),productId,productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(moveToCartNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<MoveToCartResponse> moveToCartNetworkApiObserver() {
        return new Observer<MoveToCartResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(MoveToCartResponse moveToCartResponse) {
                if (moveToCartResponse != null) {
                    // Success is decided only by the result string equal to "success"; the message
                    // from the cart data is shown and the analytics event follows.
                    if (moveToCartResponse.getResponse().getResult().equals("success")) {
                        view.onSuccess(moveToCartResponse.getMoveToCartData().getMessage());
                        moveLetterToCartFirebaseAnalytics();
                    } else if (moveToCartResponse.getMoveToCartData().getMessage() != null && moveToCartResponse.getMoveToCartData().getMessage().equals("Signature has expired.")) {
                        authenticationFailed = true;
                    } else {
                        view.displayLoadingProgressBar(false);
                        view.showMessage(moveToCartResponse.getMoveToCartData().getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the tracked subscriptions but keeps the container usable for the
                // refresh or retry that may follow, unlike dispose.
                compositeDisposable.clear();
                if (authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    /**
     * Gets a new registration token by logging the device in with its unique id, or reports no
     * connection and stops the refresh chain.
     */
    private void refreshToken(){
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
            public void onNext(RegistrationResponse response) {
                // A reply without a token is reported as a generic failure and leaves the flag
                // set, so onComplete does not retry.
                if (response!=null && response.getDeviceRegistrationToken()!=null) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(response.getDeviceRegistrationToken());
                }else {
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
                // Retries only when onNext saved a token; the retried cart call resets the flag
                // itself. An error ends the stream without onComplete, so no retry follows it.
                if (!authenticationFailed){
                    retryApi();
                }
            }
        };
    }

    /**
     * Repeats the last cart call with the remembered product id and type, which also restarts the
     * expired-signature handling.
     */
    @Override
    public void retryApi() {
        makeMoveToCartCall(productId,productType);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * A SocketTimeoutException gets the connection-timeout text; every other exception, including
     * null, gets the generic message.
     */
    @Override
    public void onException(Exception e) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException)
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    /**
     * dispose, unlike clear, leaves the container unusable, so onAttachView must run again before
     * new calls subscribe.
     */
    @Override
    public void onDetachView() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
    /**
     * Logs the cart event with the remembered product id and type; any exception is printed and
     * swallowed so it does not reach the success path.
     */
    void moveLetterToCartFirebaseAnalytics() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PRODUCT_ID,productId );
            bundle.putString(PRODUCT_TYPE,productType );
            InmateApplication.getInstance().firebaseAnalytics.logEvent(LETTER_MOVE_TO_CART, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
