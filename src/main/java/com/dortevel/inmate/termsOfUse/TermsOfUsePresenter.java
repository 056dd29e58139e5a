/*
 * Fetches the terms of use over the network with RxJava and reports each outcome to the attached
 * view. makeTermsOfUseCall checks connectivity, shows the progress bar and subscribes on a new
 * thread, with results delivered on the main thread. An "error" response saying the signature has
 * expired only sets a flag; when the stream completes, the device logs in again, the new token is
 * saved and the request is repeated. Subscriptions are kept in one CompositeDisposable so
 * onDetachView can cancel them, and setView, onAttachView and start must run before the first
 * request.
 */
package com.dortevel.inmate.termsOfUse;

import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.TermsOfUse;
import com.dortevel.inmate.bean.TermsOfUseResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TermsOfUsePresenter implements TermsOfUseContract.Presenter {

    private TermsOfUseContract.View view;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    private Prefs sharedPreference;
    /**
     * Set in onNext when the server reports an expired signature, read in onComplete to start a
     * token refresh, and cleared once a new token arrives.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();

    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(TermsOfUseContract.View view) {
        this.view = view;
    }

    @Override
    public void onNoInternetConnection() {
        view.onNoInternetConnection();
    }

    @Override
    public void makeTermsOfUseCall() {
        if (Utility.isInternetConnectionAvailable()) {
            /**
             * Show progress bar
             */
            view.displayLoadingProgressBar(true);
            // Sends the stored registration token and UUID; after a refresh this picks up the
            // newly saved token.
            networkCalls.makeTermsOfUseCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(termsOfUseNetworkApiObserver());

        } else {
            onNoInternetConnection();
        }
    }

    private Observer<TermsOfUseResponse> termsOfUseNetworkApiObserver() {
        return new Observer<TermsOfUseResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(TermsOfUseResponse response) {
                // Result values other than "success" and "error" leave the view unchanged.
                if (response.getResponse().getResult().equals("success")) {
                    onTermsOfUseSuccessFull(response.getTermsOfUseData().getTerms());
                } else if (response.getResponse().getResult().equals("error")) {
                    // An expired signature shows no message and keeps the progress bar up, since
                    // the refresh started in onComplete will retry the request.
                    if (response.getTermsOfUseData().getMessage() !=null &&
                            response.getTermsOfUseData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onTermsOfUseFail(response.getTermsOfUseData().getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                onException((Exception) throwable);
            }

            @Override
            public void onComplete() {
                /**
                 * UnSubscribe the observable
                 */
                compositeDisposable.clear();
                // The refresh waits for onComplete so it runs after onNext has set the flag and
                // the old subscription is cleared.
                if (authenticationTokenFailed) {
                    //call login device call again
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again with its unique id to get a fresh registration token, with the same
     * connectivity check and progress handling as the terms request.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            /**
             * Show progress bar
             */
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
            public void onNext(RegistrationResponse response) {
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    // Resetting the flag first means the retried request's onComplete refreshes
                    // again only if that response also reports an expired signature.
                    authenticationTokenFailed = false;
                    //save the new token and request the terms of use again
                    sharedPreference.saveRegistrationToken(response.getDeviceRegistrationToken());
                    makeTermsOfUseCall();
                } else {
                    // A missing token ends the flow with this fixed text rather than a server
                    // message.
                    onTermsOfUseFail("TERM OF USE API ISSUE");
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            // Nothing to do here: the retry is started from onNext.
            @Override
            public void onComplete() {
            }
        };
    }

    @Override
    public void onTermsOfUseSuccessFull(TermsOfUse termsOfUse) {
        // Each outcome hides the progress bar before handing the result to the view.
        view.displayLoadingProgressBar(false);
        view.onSucessfulMessage(termsOfUse);
    }

    @Override
    public void onTermsOfUseFail(String message) {
        view.displayLoadingProgressBar(false);
        view.showMessage(message);
    }

    @Override
    public void onException(Exception exception) {
        view.displayLoadingProgressBar(false);
        view.onException(exception);
    }

    @Override
    public void onDetachView() {
        // Guarded because onAttachView may not have run; dispose cancels any request still in
        // flight, and the container then disposes anything added later.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
