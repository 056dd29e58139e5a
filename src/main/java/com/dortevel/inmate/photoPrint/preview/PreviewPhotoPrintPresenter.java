/*
 * Sends the move-to-cart request for a photo print and reports the outcome to the preview screen's
 * View. Call order matters: onAttachView creates the disposable container, start creates the
 * network and prefs objects, and setView must come before any request. Each request runs on a new
 * thread, its result is observed on the main thread, and its Disposable is added to
 * compositeDisposable. When the response reports an expired signature, onComplete refreshes the
 * device token. A successful refresh then repeats the cart call with the stored arguments.
 */
package com.dortevel.inmate.photoPrint.preview;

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

public class PreviewPhotoPrintPresenter implements PreviewPhotoPrintContract.Presenter, Constant {

    // String Variable
    private String TAG = PreviewPhotoPrintPresenter.class.getSimpleName(), productId, productType;
    private final String PRODUCT_TYPE = "product_type", PRODUCT_ID="product_id",
            PHOTO_PRINT_MOVED_TO_CART = "photo_print_move_to_cart";

    // Boolean Variable
    private boolean authenticationFailed = false;

    // View interface Variable
    private PreviewPhotoPrintContract.View view;

    // Collections Variable
    private CompositeDisposable compositeDisposable;

    // NetworkCalls Variable
    private NetworkCalls networkCalls;

    // Shared Preferences Variable
    private Prefs sharedPreferences;

    @Override
    public void setView(PreviewPhotoPrintContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Must run before makeCheckoutItemToCartCall, which uses networkCalls and
        // sharedPreferences without null checks.
        this.networkCalls = new NetworkCalls();
        this.sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // Must run before any request, because both observers add their Disposable here in
        // onSubscribe.
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDetachView() {

        //dispose all the disposables when the view is destroyed
        if (compositeDisposable != null) {
            // Unlike clear, dispose leaves the container unusable: anything added afterwards is
            // disposed at once.
            compositeDisposable.dispose();
        }
    }

    private void refreshToken() {
        // Offline, the refresh is skipped and the no-internet snackbar with retry is shown
        // instead.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId()).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread())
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
                // The token is saved only when both the response and the token are non-null.
                // Otherwise authenticationFailed stays true and onComplete reports a failure
                // instead of retrying.
                if (null != registrationResponse && null != registrationResponse.getDeviceRegistrationToken()) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());

                }
            }

            @Override
            public void onError(Throwable e) {
               // onException picks the timeout text for a SocketTimeoutException and the generic
               // text otherwise, and shows either with a retry action.
               onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes finished subscriptions but keeps the container usable for the
                // retried call.
                compositeDisposable.clear();
                if(!authenticationFailed)
                    retryApi();
                else {
                    authenticationFailed = false;
                    onFailure();
                }

            }
        };
    }
    @Override
    public void retryApi() {
        // Repeats the last request with the stored arguments; before the first request both are
        // null.
        makeCheckoutItemToCartCall( productId, productType);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        String error = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if(e != null) {
            if(e instanceof SocketTimeoutException) {
                error = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }
        view.showApiErrorMessage(error);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void makeCheckoutItemToCartCall(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        authenticationFailed = false;

        // Offline, onNoInternetConnection hides the progress bar and shows the retry snackbar; no
        // request is made.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Sends the registration token and UUID from Prefs together with the product id and
            // type.
            networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), productId, productType).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread())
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
                if(null != moveToCartResponse) {
                    // An exact "success" result lets the activity clear the selection and open the
                    // cart, then the analytics event is logged.
                    if(moveToCartResponse.getResponse().getResult().equals("success")) {
                        view.onCheckoutItemToCart();
                        movePhotoPrintToCartFirebaseAnalytics();
                    } else {
                        // An expired-signature message shows no error and leaves the progress bar
                        // up while onComplete refreshes the token. Any other message is shown as a
                        // plain snackbar without retry.
                        if(moveToCartResponse.getMoveToCartData().getMessage() != null
                                && moveToCartResponse.getMoveToCartData().getMessage().equals("Signature has expired.")) {
                            // the token is refreshed in onComplete
                            authenticationFailed = true;
                        } else {
                            view.displayLoadingProgressBar(false);
                            view.showMessage(moveToCartResponse.getMoveToCartData().getMessage());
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
                // Trace: expired signature sets the flag, refreshToken saves a new token and
                // clears the flag, and the refresh's onComplete calls retryApi, which sends the
                // same cart call with the new token.
                compositeDisposable.clear();
                if(authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the move-to-cart event with the last product id and type. Exceptions are caught and
     * printed so that a failure while logging does not interrupt the cart flow.
     */
    void movePhotoPrintToCartFirebaseAnalytics() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PRODUCT_ID, productId);
            bundle.putString(PRODUCT_TYPE, productType);
            InmateApplication.getInstance().firebaseAnalytics.logEvent(PHOTO_PRINT_MOVED_TO_CART, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
