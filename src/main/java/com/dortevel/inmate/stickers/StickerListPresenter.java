/*
 * Fetches sticker batches from the server for the list screen and renews the device token when the
 * server reports an expired signature. One process-wide instance is created lazily. start must run
 * before any request to create the network and preference helpers, onAttachView creates the
 * disposable container, and setView must be called before results arrive, since every callback
 * writes to the view. Each request runs on a new thread and reports on the main thread. An expired
 * token sets a flag; when the list stream completes, a login call runs, and its completion repeats
 * the last request.
 */
package com.dortevel.inmate.stickers;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.StickerResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

/**
 * Presenter Class For {@link StickerListActivity}
 */
public class StickerListPresenter implements StickerListContract.Presenter, StickerListContract.BorderSubscriber {

    /**
     * Shared instance that outlives any one activity; setView replaces its view on each attach.
     */
    private static StickerListPresenter borderListPresenter;
    private Prefs sharedPreference;
    private NetworkCalls networkCalls;
    private CompositeDisposable mCompositeDisposable;
    private StickerListContract.View view;
    /**
     * Set when a list response reports an expired signature. Both observers' onComplete read it,
     * to decide whether to refresh the token and then whether to retry.
     */
    private boolean authenticationTokenFailed = false;
    private StickerListContract.StickerObserver stickerObserver;
    /**
     * Last offset requested, reused by retryApi.
     */
    private int index;

    public static StickerListPresenter getInstance() {
        if (borderListPresenter == null)
            borderListPresenter = new StickerListPresenter();

        return borderListPresenter;
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(StickerListContract.View view) {
        this.view = view;
    }


    @Override
    public void makeStickerListCall(int index) {
        this.index = index;
        // Without a connection nothing is sent, and the view shows a persistent error with Retry.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The token and UUID come from stored preferences, so a token saved by the refresh is
            // used by the repeated call.
            networkCalls.makeStickerListCall( sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), String.valueOf(index))
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(borderListNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Defines a {@link Observer} object for {@link NetworkCalls#makeStickerListCall(String, String, String)}
     */
    private Observer<StickerResponse> borderListNetworkApiObserver() {
        return new Observer<StickerResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so the subscription can be cleared on completion or disposed in
                // onDetachView.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StickerResponse stickerResponse) {
                // Only a "success" result reaches the view. An "error" carrying the
                // expired-signature message defers to onComplete, and any other result shows the
                // generic error.
                if (stickerResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingStickerData(stickerResponse.getStickerData());
                } else if (stickerResponse.getResponse().getResult().equals("error")) {
                    if (stickerResponse.getStickerData().getMessage().equals("Signature has expired.")) {
                        // The progress overlay stays visible here, because the token refresh
                        // follows.
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures such as timeouts go to onException, which picks the message.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the finished subscription but leaves the container usable for the
                // refresh and retry calls that may follow.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Calls a Network call to refresh the auth token, when the current token expires
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Defines a {@link Observer} object for {@link NetworkCalls#makeLoginDeviceCall(String)}
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A missing response or token leaves authenticationTokenFailed true, which is how
                // onComplete tells that the refresh failed.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    // Saved before onComplete calls retryApi, so the repeated request reads the
                    // new token.
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // onComplete does not run after onError, so the flag is reset here.
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Repeats the list call only after a successful refresh; a failed refresh clears
                // the flag and stops here.
                if (authenticationTokenFailed) {
                    authenticationTokenFailed = false;
                } else {
                    retryApi();
                }
            }
        };
    }


    @Override
    public void retryApi() {
        makeStickerListCall(index);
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
        // A SocketTimeoutException gets the timeout message; any other exception keeps the generic
        // one.
        if (e != null && e instanceof SocketTimeoutException) {
            message = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(message);
    }

    @Override
    public StickerListContract.StickerObserver getStickerObserver() {
        return stickerObserver;
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));


    }

    @Override
    public void onDetachView() {
        if (mCompositeDisposable != null) {
            // Unlike clear, dispose leaves the container disposed, so anything added later is
            // disposed at once; onAttachView must run again before new requests.
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void registerSubscriber(StickerListContract.StickerObserver observer) {
        // Only one observer is held, and registering another replaces it.
        stickerObserver = observer;
    }

    @Override
    public void unregisterSubscriber(StickerListContract.StickerObserver observer) {
        // Clears the observer whatever argument is passed.
        stickerObserver = null;
    }
}
