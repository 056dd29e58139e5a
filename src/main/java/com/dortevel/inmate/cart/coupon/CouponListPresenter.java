/*
 * Drives the coupon screen: it fetches the coupon list, validates a chosen code over the network,
 * and pushes results, progress state and error messages to the attached view. Each request runs on
 * a new thread and is observed on the main thread. Its subscription is held in a shared
 * CompositeDisposable, which is cleared when the request completes. When a response reports an
 * expired signature, a flag is set, and at completion a device login call fetches a fresh token,
 * saves it and replays whichever request API_CALLED last recorded. setView and start must run
 * before any call, and onAttachView must create the container before anything subscribes.
 */
package com.dortevel.inmate.cart.coupon;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.CouponItem;
import com.dortevel.inmate.bean.CouponListResponse;
import com.dortevel.inmate.bean.CouponValidateResponse;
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
import java.util.ArrayList;

public class CouponListPresenter implements CouponsListContract.Presenter, Constant {

    private final String TAG = CouponListPresenter.class.getSimpleName();
    private CouponsListContract.View view;
    /**
     * Records which request was made last so retryApi can replay it. The value -1 means nothing
     * has been requested yet; retryApi then does nothing, because no case matches.
     */
    private int API_CALLED = -1;
    private final int COUPON_LIST_API = 0;
    private final int COUPON_VALIDATE_API = 1;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    /**
     * Set when a response carries the expired-signature message, and cleared after a new token is
     * saved or the refresh fails with an error. The onComplete handlers read it to choose between
     * refreshing the token and replaying the request.
     */
    private boolean authenticationFailed;
    /**
     * Last code sent for validation, kept so that a replay after a token refresh, or from the
     * retry action, resends the same code.
     */
    private String couponCode = "";

    public CouponListPresenter() {
    }

    @Override
    public void start() {
        // Both helpers are dereferenced by every request method, so start must run before the
        // first call.
        networkCalls = new NetworkCalls();
        sharedPreferences  = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A fresh container is created on each attach, because onDetachView disposes the old one.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(CouponsListContract.View view) {
        this.view = view;
    }

    @Override
    public void makeCouponListCall() {
        // Recorded before the connectivity check, so the try-again button on the offline layout
        // can replay the list request through retryApi.
        API_CALLED = COUPON_LIST_API;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeCouponListCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(couponListCallApiObserver());
        } else {
            // Unlike the validation path, going offline here shows the full-screen offline layout
            // rather than a snackbar.
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<CouponListResponse> couponListCallApiObserver() {
        return new Observer<CouponListResponse>() {
            private Disposable subscription;

            @Override
            public void onSubscribe(Disposable disposable) {
                // Adding the disposable lets clear or dispose cancel a request that is still in
                // flight.
                subscription = disposable;
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(CouponListResponse couponListResponse) {
                if(couponListResponse != null){
                   // There are three outcomes. Success hands the list to the view. The
                   // expired-signature message only sets the flag, so the spinner stays on while
                   // onComplete starts the token refresh. Anything else logs the raw payload and
                   // shows the generic error.
                   if(couponListResponse.getResponse().getResult().equals("success")){
                       onFetchingCouponList(couponListResponse.getCouponItemData().getCouponItemArrayList());
                   }else if(couponListResponse.getCouponItemData().getMessage() != null && couponListResponse.getCouponItemData().getMessage().equals("Signature has expired.")){
                         authenticationFailed = true;
                    }else{
                        Utility.showTestingMessage(TAG, couponListResponse.getCouponItemDataJson().toString());
                        onFailure();
                   }
                }else {
                    Utility.showTestingMessage(TAG, "Nothing is coming from api side");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
               onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Removing disposes only this finished subscription and leaves the container usable
                // for the refresh or replay that may follow.
                compositeDisposable.remove(subscription);
                if(authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeCouponValidationCall(String couponCode) {
        // Stored before the connectivity check, so any later retry resends this exact code.
        this.couponCode = couponCode;
        API_CALLED = COUPON_VALIDATE_API;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeValidateCouponCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(),
                    couponCode)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(couponValidationApiObserver());
        } else {
            // Going offline during validation is reported as an error snackbar with a retry
            // action, not as the offline layout.
            onNoInternetConnection();
        }
    }

    private Observer<CouponValidateResponse> couponValidationApiObserver() {
        return new Observer<CouponValidateResponse>() {
            private Disposable subscription;

            @Override
            public void onSubscribe(Disposable disposable) {
                subscription = disposable;
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(CouponValidateResponse couponValidateResponse) {
                if(couponValidateResponse != null){
                    // Unlike the list path, a server message other than the expired one is shown
                    // as a short snackbar without retry. Only a response with no message at all
                    // falls back to the generic error.
                    if(couponValidateResponse.getResponse().getResult().equals("success")){
                        view.onCouponValidatedSuccessfully(couponValidateResponse.getCouponValidateData().getCouponItem());
                    }else if(couponValidateResponse.getCouponValidateData().getMessage() != null && couponValidateResponse.getCouponValidateData().getMessage().equals("Signature has expired.")){
                        authenticationFailed = true;
                    }else if(couponValidateResponse.getCouponValidateData().getMessage() != null){
                        view.showMessage(couponValidateResponse.getCouponValidateData().getMessage());
                    }else{
                        Utility.showTestingMessage(TAG, couponValidateResponse.getCouponValidateDataJson().toString());
                        onFailure();
                    }
                }else {
                    Utility.showTestingMessage(TAG, "Nothing is coming from API side.");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.remove(subscription);
                if(authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    /**
     * Re-registers the device by its unique id to obtain a new registration token. The spinner
     * stays visible across both the refresh and the replayed request.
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
            public void onNext(RegistrationResponse loginResponse) {
                // Only a non-null token counts as success. The flag is cleared and the token
                // saved, so the replayed request reads the new token from preferences.
                if (loginResponse != null  &&  loginResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(loginResponse.getDeviceRegistrationToken());
                } else {
                    Utility.showTestingMessage(TAG, " Token is not coming");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                authenticationFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // Replays the recorded request only when a token was saved. If the login failed,
                // the flag stays set and onFailure has already shown the error.
                if (!authenticationFailed) {
                    retryApi();
                }
            }
        };
    }


    @Override
    public void onFetchingCouponList(ArrayList<CouponItem> couponItems) {
        view.onItemListReceived(couponItems);
    }

    @Override
    public void retryApi() {
        // For example, after makeCouponValidationCall("ABC"), API_CALLED is 1, so retryApi calls
        // makeCouponValidationCall("ABC") again, which records the request and checks connectivity
        // anew.
        switch (API_CALLED) {
            case COUPON_LIST_API:
                makeCouponListCall();
                break;
            case COUPON_VALIDATE_API:
                makeCouponValidationCall(couponCode);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // The generic text is the default, and a SocketTimeoutException switches it to the
        // connection-timeout text. A null exception still shows the generic message.
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if(e != null){
            if(e.getMessage() != null){
                Utility.showTestingMessage(TAG, e.getMessage());
            }else{
                Utility.showTestingMessage(TAG, "api exception");
            }

            if(e instanceof SocketTimeoutException){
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
        // The null check covers detaching before onAttachView ever ran. Disposing cancels
        // in-flight requests so that no callback reaches the view after teardown.
        if(compositeDisposable != null){
            compositeDisposable.dispose();
        }
    }
}
