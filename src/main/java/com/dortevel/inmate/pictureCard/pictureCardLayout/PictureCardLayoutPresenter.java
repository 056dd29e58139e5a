/*
 * Fetches the list of picture card layouts and passes it to the view, handling offline, error and
 * expired-token cases. setView, start and onAttachView must run before makeLayoutCall, which needs
 * the view, network client, prefs and disposable container they create. When the server replies
 * "Signature has expired.", the fetch's onComplete requests a new device token. If a token is
 * stored, the refresh's onComplete fetches the list again; if the refresh fails, it shows an error
 * and clears the flag. Both observers register their subscription in compositeDisposable so
 * onDetachView can cancel them.
 */
package com.dortevel.inmate.pictureCard.pictureCardLayout;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.PictureCardLayoutResponse;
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

public class PictureCardLayoutPresenter implements PictureCardLayoutSelectionContract.Presenter, Constant {

    private PictureCardLayoutSelectionContract.View view;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    private Prefs sharedPreference;
    private final String TAG = PictureCardLayoutPresenter.class.getSimpleName();
    /**
     * True from an expired-token reply until the token refresh ends; it decides whether each
     * onComplete refreshes or retries.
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
    public void setView(PictureCardLayoutSelectionContract.View view) {
        this.view = view;
    }

    @Override
    public void makeLayoutCall() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            // Sends the stored registration token and UUID; the call runs on a new thread and
            // delivers to the main thread, where the observer updates the view.
            networkCalls.makeNoteCardSampleCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pictureCardLayoutNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<PictureCardLayoutResponse> pictureCardLayoutNetworkApiObserver() {
        return new Observer<PictureCardLayoutResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(PictureCardLayoutResponse pictureCardLayoutResponse) {
                if (pictureCardLayoutResponse != null) {
                    // Any non-success message other than "Signature has expired." shows the
                    // generic error, not the server text; an expired signature shows nothing and
                    // leaves the progress bar on while the refresh runs.
                    if (pictureCardLayoutResponse.getResponse().getResult().equals("success")) {
                        /**
                         * Fetching Array List **/
                        view.onFetchingList(pictureCardLayoutResponse.getPictureCardLayoutData().getPictureCardLayoutArrayList());
                    } else if (pictureCardLayoutResponse.getPictureCardLayoutData().getMessage() != null) {
                        String message = pictureCardLayoutResponse.getPictureCardLayoutData().getMessage();

                        if (message.equals("Signature has expired.")) {
                            authenticationTokenFailed = true;
                        } else {
                            onFailure();
                        }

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
                // The finished subscription is cleared before a possible refresh starts, so the
                // container holds only the active request.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again by its unique id; without a connection it shows the offline error
     * and the list is not fetched again.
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

                        // Storing the new token before onComplete means the retried makeLayoutCall
                        // reads the fresh token from prefs.
                        authenticationTokenFailed = false;
                        sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());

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
                // A failed refresh makes no retry, so the error from onNext stays shown; the flag
                // is then cleared for the next call.
                if (!authenticationTokenFailed) {
                    retryApi();
                } else {
                    authenticationTokenFailed = false;
                }
            }
        };
    }


    @Override
    public void retryApi() {
        // Retrying simply repeats the fetch, since the request needs nothing beyond the values in
        // prefs.
        makeLayoutCall();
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

        // For example, a SocketTimeoutException shows the connection timeout text, while any other
        // exception or null shows the generic message.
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
            // Cancels any fetch or refresh still running so no callback reaches a detached view; a
            // later onAttachView supplies a fresh container.
            compositeDisposable.dispose();
        }
    }
}
