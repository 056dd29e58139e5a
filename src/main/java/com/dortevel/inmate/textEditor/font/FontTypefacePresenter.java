/*
 * Fetches the font list over the network with RxJava and reports the outcome to the view,
 * refreshing the registration token once when the server says the signature has expired. Before
 * makeFontCall is used, onAttachView must create the disposable container, start must create the
 * network client and preferences, and setView must supply the view. makeFontCall's observer only
 * flags an expiry in onNext. onComplete then calls refreshToken, whose own completion marks the
 * retry and calls makeFontCall again. If the repeated fetch also expires, it ends in onFailure.
 * The two flags carry this state between the two observers.
 */
package com.dortevel.inmate.textEditor.font;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.FontTypefaceResponse;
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

public class FontTypefacePresenter implements FontTypefaceContract.Presenter, Constant {

    private FontTypefaceContract.View view;

    private NetworkCalls networkCalls;

    private Prefs sharedPreferences;

    private CompositeDisposable compositeDisposable;

    /**
     * Set when the fetch reports an expired signature; cleared when a fetch starts or a refresh
     * returns a token. onComplete checks it to choose between refreshing and stopping.
     */
    private boolean authenticationTokenFailed;

    /**
     * Set while the fetch repeated after a token refresh is running, so the refresh happens once.
     */
    private boolean retriedAfterRefresh;

    @Override
    public void setView(FontTypefaceContract.View view) {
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
    public void makeFontCall() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Cleared on every fetch so that an expiry flagged by an earlier fetch cannot trigger
            // a refresh.
            authenticationTokenFailed = false;
            // Token and UUID are read from Prefs at call time, so the retry after a refresh sends
            // the newly saved token. The work runs on a new thread and results come back on the
            // main thread.
            networkCalls.makeTypefaceCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID()).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(typefaceNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<FontTypefaceResponse> typefaceNetworkApiObserver() {
        return new Observer<FontTypefaceResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracking the subscription lets onDetachView cancel a call that is still running.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(FontTypefaceResponse fontTypefaceResponse) {
                if (fontTypefaceResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingFontData(fontTypefaceResponse.getFontTypefaceData().getFontTypefaceArrayList());
                } else if (fontTypefaceResponse.getResponse().getResult().equals("error")) {
                    // An expired signature only sets the flag and leaves the progress bar showing,
                    // and onComplete decides whether to refresh. Any other error, or a result
                    // other than success or error, reports a failure.
                    if (fontTypefaceResponse.getFontTypefaceData().getMessage() != null && fontTypefaceResponse.getFontTypefaceData().getMessage().equals("Signature has expired.")) {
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
                // RxJava calls onError instead of onComplete, so the retry flag is reset here as
                // well.
                retriedAfterRefresh = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the tracked subscriptions but, unlike dispose, leaves the
                // container usable for the refresh and retry calls.
                compositeDisposable.clear();
                // On a first expiry the flags are true and false, so the token is refreshed. If
                // the fetch repeated after the refresh expires again, both flags are true and a
                // failure is shown instead of a second refresh.
                if (authenticationTokenFailed) {
                    if (retriedAfterRefresh) {
                        onFailure();
                    } else {
                        refreshToken();
                    }
                }
                // Reset right after refreshToken subscribes. The refresh's onComplete runs later
                // on the main thread and sets it true again just before retrying.
                retriedAfterRefresh = false;

            }
        };
    }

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
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    // The fetch reads the token from Prefs, so saving it here is what the retry
                    // sends.
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    // authenticationTokenFailed stays true, so onComplete below skips the retry.
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Retries only when onNext cleared the flag by saving a token. Setting
                // retriedAfterRefresh first makes a second expiry end in onFailure.
                if (!authenticationTokenFailed) {
                    retriedAfterRefresh = true;
                    retryApi();

                }
            }
        };
    }

    @Override
    public void retryApi() {
        makeFontCall();
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException) {
            // A SocketTimeoutException gets the timeout text, and every other exception gets the
            // generic message.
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
            // dispose cancels any running fetch or refresh, and any subscription added to this
            // container later is disposed at once.
            compositeDisposable.dispose();
        }
    }
}
