/*
 * Fetches letter layout lists for the selection screen and reports results or errors to the view
 * on the main thread. Each request runs on a new thread, records which list was asked for, and
 * adds its subscription to a shared CompositeDisposable that is cleared on completion or detach.
 * When the server reports an expired signature, the completion handler requests a new device
 * token, stores it in preferences, then repeats the original layout request. start and
 * onAttachView must run before any request, since they create the network helper, preferences and
 * disposable container.
 */
package com.dortevel.inmate.letter.letterLayout;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.LetterLayoutResponse;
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

public class LetterPageLayoutSelectionPresenter implements LetterPageLayoutSelectionContract.Presenter, Constant {

    private LetterPageLayoutSelectionContract.View view;
    private Prefs sharedPreferences;
    private CompositeDisposable compositeDisposable;
    /**
     * Which list was last requested; retryApi and the repeat after a token refresh use it. At its
     * initial -1 both take the secondary request.
     */
    private int apiCalled = -1;
    private NetworkCalls networkCalls;
    /**
     * Set when a layout response carries the expired-signature message and cleared once a new
     * token is saved; completion handlers read it to decide whether to refresh or repeat.
     */
    private boolean authenticationFailed = false;
    private final int PRIMARY_LAYOUTS_API = 1;
    private final int SECONDARY_LAYOUTS_API = 2;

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
    public void setView(LetterPageLayoutSelectionContract.View view) {
        this.view = view;
    }

    public void makePrimaryLayoutCall() {
        // Recorded before the connectivity check so a retry from the no-internet view repeats this
        // same request.
        apiCalled = PRIMARY_LAYOUTS_API;
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            // The stored registration token and UUID are read at call time, so a repeat after a
            // refresh sends the newly saved token.
            networkCalls.makePrimaryLetterLayoutApiCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(primaryLayoutNetworkApiObserver());
        } else {
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<LetterLayoutResponse> primaryLayoutNetworkApiObserver() {
        return new Observer<LetterLayoutResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(LetterLayoutResponse letterLayoutResponse) {
                // Only a result of "success" delivers the primary list; an expired-signature
                // message defers to the refresh in onComplete, and any other reply shows the
                // generic error.
                if (letterLayoutResponse != null && letterLayoutResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingList(letterLayoutResponse.getLetterLayoutData().getPrimaryLetterLayoutArrayList());
                } else if (letterLayoutResponse.getLetterLayoutData().getMessage() != null
                        && letterLayoutResponse.getLetterLayoutData().getMessage().equals("Signature has expired.")) {
                    authenticationFailed = true;
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // In RxJava an error ends the stream without onComplete, so no token refresh
                // follows a failed request.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes every tracked subscription, including any other one still
                // running; the container stays usable for later requests.
                compositeDisposable.clear();
                // Expired token: refresh it, then the layout call is repeated
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    public void makeSecondaryLayoutCall() {
        apiCalled = SECONDARY_LAYOUTS_API;
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            networkCalls.makeSecondaryLetterLayoutApiCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(secondaryLayoutNetworkApiObserver());
        } else {
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<LetterLayoutResponse> secondaryLayoutNetworkApiObserver() {
        return new Observer<LetterLayoutResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(LetterLayoutResponse letterLayoutResponse) {
                if (letterLayoutResponse != null && letterLayoutResponse.getResponse().getResult().equals("success")) {
                    // Same handling as the primary observer, but delivering the secondary list
                    // from the response.
                    view.onFetchingList(letterLayoutResponse.getLetterLayoutData().getSecondaryLetterLayoutArrayList());
                } else if (letterLayoutResponse.getLetterLayoutData().getMessage() != null
                        && letterLayoutResponse.getLetterLayoutData().getMessage().equals("Signature has expired.")) {
                    authenticationFailed = true;
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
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

    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            // Progress stays visible while the device login runs; the layout request that follows
            // starts from this observer's onComplete.
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            view.showNoInternetConnectionLayout();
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
                // Without a token authenticationFailed stays true, so onComplete does not repeat
                // the original request and the user sees the generic error instead.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // Repeats the request recorded in apiCalled, which then reads the freshly saved
                // token.
                if (!authenticationFailed) {
                    if (apiCalled == PRIMARY_LAYOUTS_API) {
                        makePrimaryLayoutCall();
                    } else {
                        makeSecondaryLayoutCall();
                    }
                }
            }
        };
    }

    @Override
    public void retryApi() {
        if (apiCalled == PRIMARY_LAYOUTS_API) {
            makePrimaryLayoutCall();
        } else {
            makeSecondaryLayoutCall();
        }
    }

    @Override
    public void onNoInternetConnection() {
        // Unlike showNoInternetConnectionLayout, this reports the missing connection as a snackbar
        // message with a retry action.
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance()
                .getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // A socket timeout gets its own message; every other exception, and null, gets the generic
        // one.
        if (exception != null && exception instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance()
                .getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // The container only exists after onAttachView, hence the check.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

}
