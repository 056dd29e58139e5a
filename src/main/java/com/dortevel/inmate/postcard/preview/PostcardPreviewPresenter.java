/*
 * Runs the move-to-cart request on a background thread and reports the outcome to the attached
 * view on the main thread. start and onAttachView must run before the first request, since they
 * create the network helper, preferences handle and disposable container every call uses. When the
 * server replies that the signature has expired, a flag is set, a device login fetches a new
 * registration token, and the original request is resent with the stored product id and type.
 * Failures and lost connectivity become a retryable error message, and a successful move logs an
 * analytics event.
 */
package com.dortevel.inmate.postcard.preview;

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

public class PostcardPreviewPresenter implements PostcardPreviewContract.Presenter, Constant {

    private PostcardPreviewContract.View view;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    /**
     * Remembered from the last makeMoveToCartCall so retryApi and the analytics event use the same
     * values.
     */
    private String productId;
    private String productType;
    private final String PRODUCT_TYPE = "product_type";
    private final String POSTCARD_MOVE_TO_CART = "postcard_move_cart";
    private final String PRODUCT_ID = "product_id";
    /**
     * Set when the server reports an expired signature and cleared when a new token is saved or a
     * new move request starts;
     * both observers' onComplete handlers read it to choose between refreshing and retrying.
     */
    private boolean authenticationFailed = false;

    public PostcardPreviewPresenter() {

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
    public void setView(PostcardPreviewContract.View view) {
        this.view = view;
    }

    @Override
    public void makeMoveToCartCall(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        authenticationFailed = false;
        // With no connection nothing is sent and the view gets a retryable error instead.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Token and UUID are read from preferences on each call, so a retry after refreshToken
            // uses the newly saved token; results are observed on the main thread so view methods
            // run on the UI thread.
            networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), productId, productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(moveToCartNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * get api response from network call.
     *
     * @return observer of the move to cart response
     */
    private Observer<MoveToCartResponse> moveToCartNetworkApiObserver() {
        return new Observer<MoveToCartResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so onDetachView can cancel the request when the screen really closes.
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(MoveToCartResponse response) {
                if (response != null) {
                    // Only a result of "success" counts; the overlay is then left for
                    // view.onSuccess to hide.
                    if (response.getResponse().getResult().equals("success")) {
                        view.onSuccess();
                        movePostcardToCartFirebaseAnalytics();
                    } else if (response.getMoveToCartData().getMessage() != null && response.getMoveToCartData().getMessage().equals("Signature has expired.")) {
                        authenticationFailed = true;
                    } else {
                        view.displayLoadingProgressBar(false);
                        view.showMessage(response.getMoveToCartData().getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error becomes a retryable message; a SocketTimeoutException gets its own
                // text in onException.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the finished subscription but leaves the container usable for the
                // refresh or retry that may follow.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Refresh the authentication token for any cases.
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
     * Get refresh api response.
     *
     * @return observer of the device login response
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(RegistrationResponse response) {
                // Without a token in the response the flag stays set, so onComplete below does not
                // retry.
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(response.getDeviceRegistrationToken());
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
                    // Resends the move-to-cart call, which now reads the token just saved.
                    retryApi();
                } else {
                    onFailure();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Uses productId and productType stored by an earlier makeMoveToCartCall; before any call
        // both are null.
        makeMoveToCartCall(productId, productType);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {

        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        if (e != null) {

            // Only a timeout changes the text; every other exception, and a null one, falls back
            // to something_went_wrong.
            if (e instanceof SocketTimeoutException) {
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
        if (compositeDisposable != null) {
            // Unlike clear, dispose also makes the container dispose anything added later, so a
            // request started on this presenter afterwards is cancelled as soon as it subscribes.
            compositeDisposable.dispose();
        }
    }

    /**
     * Save the Postcard(move to cart) Into Firebase Analytics
     */
    void movePostcardToCartFirebaseAnalytics() {
        // Wrapped in try/catch so a failure while logging cannot disturb the success path that has
        // already reached the view.
        try {
            final Bundle params = new Bundle();
            params.putString(PRODUCT_ID, productId);
            params.putString(PRODUCT_TYPE, productType);
            InmateApplication.getInstance().firebaseAnalytics.logEvent(POSTCARD_MOVE_TO_CART, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
