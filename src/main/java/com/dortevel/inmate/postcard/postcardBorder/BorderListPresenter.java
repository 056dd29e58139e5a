/*
 * Fetches the border list over the network with RxJava and routes the outcome to the attached
 * view, recovering from an expired token. makeBorderListCall subscribes on a new thread and
 * delivers on the main thread. A success reply goes to the view, while an error reply carrying the
 * expired-signature message sets a flag that onComplete turns into a device login, after which the
 * list call runs again. Disposables of running calls go into a CompositeDisposable that
 * onAttachView creates and onDetachView disposes. start must run before any call, since it creates
 * the network and preference helpers.
 */
package com.dortevel.inmate.postcard.postcardBorder;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.BorderResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class BorderListPresenter implements BorderListContract.Presenter,
        BorderListContract.BorderSubscriber {

    /**
     * Set when a list reply reports an expired signature; both observers read it in onComplete to
     * decide whether to log in again or to retry the list.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Single shared instance, so the view, the disposables and the registered observer outlive any
     * one sheet.
     */
    private static BorderListPresenter borderListPresenter;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    private BorderListContract.View view;
    private CompositeDisposable mCompositeDisposable;
    private BorderListContract.BorderObserver borderObserver;

    public static BorderListPresenter getInstance() {
        if (borderListPresenter == null) {
            borderListPresenter = new BorderListPresenter();
        }
        return borderListPresenter;
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one must
        // be created after onDetachView before a new call starts.
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(BorderListContract.View view) {
        this.view = view;
    }

    @Override
    public void makeBorderListCall() {

        // With no connection the view is told at once and no request starts.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Cleared before each attempt so a flag left by an earlier reply cannot trigger
            // another login.
            authenticationTokenFailed = false;

            final String token = sharedPreference.getRegistrationToken();

            final String uuid = sharedPreference.getUUID();

            final Observable<BorderResponse>
                    observable = networkCalls.makeBorderListCall(token, uuid);

            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(borderListNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<BorderResponse> borderListNetworkApiObserver() {
        return new Observer<BorderResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BorderResponse borderResponse) {
                // A "success" result hands the data to the view; "error" with the
                // expired-signature message only sets the flag and leaves the progress bar
                // showing, since the login follows in onComplete; any other reply is reported as a
                // failure.
                if (borderResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingBorderData(borderResponse.getBorderData());
                } else if (borderResponse.getResponse().getResult().equals("error")) {
                    if (borderResponse.getBorderData().getMessage().equals("Signature has " +
                            "expired.")) {
                        authenticationTokenFailed = true;
                    } else
                        onFailure();
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Under the RxJava contract onComplete does not follow onError, so a transport
                // error leads to neither a login nor a retry.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes the finished call's disposable before a possible login adds a
                // new one.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            final Observable<RegistrationResponse>
                    observable = networkCalls.makeLoginDeviceCall(Utility
                    .getDeviceUniqueId());

            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {

                // A missing token counts as a failure and leaves the flag set, so onComplete does
                // not retry the list and no login loop forms.
                if (registrationResponse == null || registrationResponse
                        .getDeviceRegistrationToken() == null) {
                    onFailure();
                } else {
                    // Clearing the flag lets onComplete retry, and the saved token is what
                    // makeBorderListCall reads from preferences on that retry.
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse
                            .getDeviceRegistrationToken());
                }

            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                if (!authenticationTokenFailed) {
                    makeBorderListCall();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        makeBorderListCall();
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string
                .internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String errorMessage = InmateApplication.getInstance().getString(R.string
                .something_went_wrong);
        view.displayLoadingProgressBar(false);
        // A timeout gets its own message; any other exception, or null, shows the generic one.
        if (exception != null && exception instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string
                    .connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string
                .something_went_wrong));
    }

    @Override
    public BorderListContract.BorderObserver getBorderObserver() {
        return borderObserver;
    }

    @Override
    public void onDetachView() {
        // Stays null until onAttachView first runs.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void registerSubscriber(BorderListContract.BorderObserver observer) {
        // Holds a single observer, so a new registration replaces the previous one.
        borderObserver = observer;
    }

    @Override
    public void unregisterSubscriber(BorderListContract.BorderObserver observer) {
        // Clears the observer whatever argument is passed.
        borderObserver = null;
    }
}
