/*
 * Adds a double-sided picture card to the cart over the network and drives the view through
 * progress, message and success callbacks. setView, start and onAttachView must all run before
 * makeMoveToCartCall, because it uses the view, network client, prefs and disposable container
 * that they set. A reply with the message "Signature has expired." sets authenticationFailed. The
 * cart call's onComplete then fetches a new device token, and the refresh's onComplete repeats the
 * cart call with the saved product id and type. A successful add also logs an analytics event.
 */
package com.dortevel.inmate.pictureCard.doubleSidedPreview;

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

public class DoubleSidedPictureCardPreviewPresenter implements DoubleSidedPictureCardPreviewContact.Presenter , Constant {

    private DoubleSidedPictureCardPreviewContact.View view;
    private Prefs sharedPreferences;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    /**
     * Bundle keys for the analytics event; the event name itself is PICTURE_CARD_MOVE_TO_CART.
     */
    private final String PRODUCT_ID = "product_id";
    private final String PRODUCT_TYPE = "product_type";
    //Firebase Events
    private final String PICTURE_CARD_MOVE_TO_CART = "double_sided_move_cart";

    /**
     * Set by the cart observer on an expired token and cleared once a new token is stored; both
     * onComplete handlers read it to choose between refreshing, retrying or stopping.
     */
    private boolean authenticationFailed = false;

    //Post Data
    private String productId;
    /**
     * productId and productType are kept so retryApi can resend the same request and the analytics
     * event can report it.
     */
    private String productType;

    @Override
    public void setView(DoubleSidedPictureCardPreviewContact.View view) {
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
    public void makeMoveToCartCall(String productId, String productType) {

        this.productId = productId;
        this.productType = productType;
        // Cleared on each new call so an expired-token state left by an earlier failed refresh
        // cannot trigger a refresh for this one.
        authenticationFailed = false;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            // The request runs on a new thread and its results arrive on the main thread, so the
            // observer may touch the view directly.
            networkCalls.makeMoveToCartApiCall(sharedPreferences.getRegistrationToken(),
                    sharedPreferences.getUUID(), productId, productType)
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
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(MoveToCartResponse moveToCartResponse) {
                if (moveToCartResponse != null) {
                    // A result of "success" shows success and logs the event. A non-success reply
                    // with "Signature has expired." shows nothing and leaves the progress bar on
                    // while onComplete refreshes the token. Any other message is shown as is, no
                    // message gives the generic error, and a null response is ignored.
                    if (moveToCartResponse.getResponse().getResult().equals("success")) {
                        view.onSuccess();

                        moveDoubleSidedPictureCardToCartFirebaseAnalytics();

                    } else if (moveToCartResponse.getMoveToCartData().getMessage() != null) {
                        if (moveToCartResponse.getMoveToCartData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            view.displayLoadingProgressBar(false);
                            view.showMessage(moveToCartResponse.getMoveToCartData().getMessage());
                        }
                    } else {
                        onFailure();
                    }

                }
            }

            @Override
            public void onError(Throwable exception) {
                onException((Exception) exception);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again by its unique id to get a new registration token; without a
     * connection it shows the offline error and the retry never happens.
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
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                if (registrationResponse != null) {
                    if (registrationResponse.getDeviceRegistrationToken() != null) {

                        // Clearing the flag here is what lets onComplete retry; a missing token
                        // keeps it set, so the error stays and no retry runs.
                        authenticationFailed = false;
                        sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());

                    } else {
                        onFailure();
                    }

                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable exception) {
                onException((Exception) exception);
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
        // Reuses the stored product id and type, so it relies on an earlier makeMoveToCartCall
        // having set them.
        makeMoveToCartCall(productId,productType);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {

        String defaultErrorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);

        view.displayLoadingProgressBar(false);

        String errorMessage = defaultErrorMessage;

        // Only a socket timeout gets the timeout text; any other exception, or null, falls back to
        // the generic message.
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
        if (compositeDisposable != null) {
            // Disposing cancels any request still running; onAttachView must create a new
            // container before further calls, since a disposed container disposes anything added
            // to it.
            compositeDisposable.dispose();
        }
    }

    /*
       *Firebase Analytics
       **/
    void moveDoubleSidedPictureCardToCartFirebaseAnalytics() {
        // Any failure while logging the analytics event is caught and printed so it cannot affect
        // the cart result already shown.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PRODUCT_ID, productId);
            bundle.putString(PRODUCT_TYPE, productType);

            InmateApplication.getInstance().firebaseAnalytics.logEvent(PICTURE_CARD_MOVE_TO_CART, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
