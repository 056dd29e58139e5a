/*
 * Sends a chosen product to the cart through a network call and reports the outcome to the preview
 * view. makeMoveToCartCall remembers the product, runs the request off the main thread and hands
 * results to an observer on the main thread. An expired-signature reply sets a shared flag. When
 * that stream completes, the presenter requests a fresh device token, saves it and repeats the
 * same cart call. setView, start and onAttachView must run before any call, since they supply the
 * view, the network and preference objects and the subscription container.
 */
package com.dortevel.inmate.pictureCard.singleSidedPreview;

import android.os.Bundle;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.MoveToCartResponse;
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

public class SingleSidedPictureCardPreviewPresenter implements SingleSidedPictureCardPreviewContract.Presenter, Constant {

    private SingleSidedPictureCardPreviewContract.View view;
    /**
     * Holds the live subscriptions; it is created in onAttachView, cleared when a stream completes
     * and disposed in onDetachView.
     */
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    /**
     * The last product sent to the cart, kept so retryApi and the analytics event can reuse it.
     */
    private String productId, productType;
    private final String PRODUCT_ID = "product_id", PRODUCT_TYPE = "product_type", PRODUCT_MOVE_TO_CART = "single_sided_move_cart";
    /**
     * Set when the server reports an expired signature; the cart observer's onComplete reads it to
     * start a token refresh, and a received token or a new cart call resets it.
     */
    private boolean authenticationFailed = false;

    @Override
    public void setView(SingleSidedPictureCardPreviewContract.View view) {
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
    public void makeMoveToCartCall(String prodId, String prodType) {
        // Stored before the connectivity check, so a retry after a no-internet message repeats the
        // same product.
        productId = prodId;
        productType = prodType;
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            Observable crokServiceObservable = networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), prodId, prodType);
            // The request runs on a new thread while results arrive on the main thread, where the
            // view may be updated.
            crokServiceObservable.subscribeOn(Schedulers.newThread())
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
                    // Only the exact result string success counts; anything else falls through to
                    // the message checks below.
                    if (moveToCartResponse.getResponse().getResult().equals("success")) {
                        view.onSuccess();
                        moveSingleSidedPictureCardToCartFirebaseAnalytics();
                    } else {
                        if (moveToCartResponse.getMoveToCartData().getMessage() != null) {
                            // An expired signature shows nothing and leaves the progress bar up;
                            // the refresh starts in onComplete, after this stream ends.
                            if (moveToCartResponse.getMoveToCartData().getMessage().equals("Signature has expired.")) {
                                authenticationFailed = true;
                            } else {
                                view.displayLoadingProgressBar(false);
                                view.showMessage(moveToCartResponse.getMoveToCartData().getMessage());
                            }
                        } else {
                            // A failed result with no message gets the generic error with a retry
                            // action.
                            onFailure();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing before refreshToken matters: the refresh subscription is added
                // afterwards, so this clear cannot cancel it.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again by its unique id to obtain a new registration token; it is reached
     * only after an expired-signature reply.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            Observable crokServiceObservable = networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId());
            crokServiceObservable.subscribeOn(Schedulers.newThread())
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
                if (registrationResponse != null &&
                        registrationResponse.getDeviceRegistrationToken() != null) {
                    // The flag is reset only when a token actually arrives; with no token it stays
                    // set and onComplete makes no retry.
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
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
                    // retryApi reruns makeMoveToCartCall with the stored product, which now reads
                    // the freshly saved token.
                    retryApi();
                } else {
                    onFailure();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        makeMoveToCartCall(productId, productType);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * Maps any stream error to a retryable message: connection_timeout for a
     * SocketTimeoutException, and something_went_wrong otherwise, including a null exception.
     */
    @Override
    public void onException(Exception e) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    /**
     * Disposing ends any request still running, so its callbacks no longer reach the view.
     */
    @Override
    public void onDetachView() {
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    /**
     * Logs a Firebase Analytics event carrying the product id and type; any exception is caught
     * and printed so analytics cannot disrupt the cart flow.
     */
    void moveSingleSidedPictureCardToCartFirebaseAnalytics() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PRODUCT_ID, productId);
            bundle.putString(PRODUCT_TYPE, productType);
            InmateApplication.getInstance().firebaseAnalytics.logEvent(PRODUCT_MOVE_TO_CART, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
