/*
 * Fetches the home screen data for a view and, when the server reports an expired signature,
 * registers the device again for a new token and then repeats the home request. start must run
 * before makeHomeDataCall because it creates the network and preference objects, and onAttachView
 * must run before it because both observers add their subscriptions to compositeDisposable. Each
 * request runs on a new thread and reports on the main thread, so the observers can update the
 * view directly. The authenticationTokenFailed flag links the two observers: the home observer
 * sets it, and the refresh observer clears it and reads it to decide whether to retry.
 */
package com.dortevel.inmate.home;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.HomeData;
import com.dortevel.inmate.bean.HomeResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

public class HomePresenter implements HomeContract.Presenter {

    private final String TAG = HomePresenter.class.getSimpleName();
    private HomeContract.View view;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    /**
     * Set only when the home reply is an error whose message is the expired-signature text. The
     * home observer's onComplete reads it to start a refresh, and a successful refresh clears it
     * so the retry runs.
     */
    private boolean authenticationTokenFailed = false;
    private HomeData homeData;
    private boolean fetchedHomeData = false;

    public HomePresenter() {
    }

    @Override
    public void start() {
        // Both objects are used by makeHomeDataCall and refreshToken without null checks, so start
        // has to come first.
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A new composite is made on each attach because onDetachView disposes the old one, and
        // RxJava disposes anything added to a disposed composite straight away.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(HomeContract.View view) {
        this.view = view;
    }

    @Override
    public void makeHomeDataCall() {
        if (Utility.isInternetConnectionAvailable()) {
            authenticationTokenFailed = false;
            view.displayLoadingProgressBar(true);
            // The request carries the stored registration token and UUID, so after a refresh this
            // call reads the newly saved token.
            networkCalls.makeHomeDataCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(homeDataNetworkApiObserver());
        } else {
            view.showNoInternetConnectionLayout();
        }
    }

    /**
     * Initialize standard Observer for getting data for the homeData.
     *
     * @return an Observer instance of HomeResponse.
     */
    private Observer<HomeResponse> homeDataNetworkApiObserver() {
        return new Observer<HomeResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Keeping the subscription here lets onDetachView cancel a request that is still
                // running.
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(HomeResponse homeResponse) {
                /* Successful execution of request and response is in order. */
                if (homeResponse.getResponse().getResult().equals("success")) {
                    fetchedHomeData = true;

                    homeData = homeResponse.getHomeData();
                    // The default settings are saved before the view gets the data, so the view
                    // already sees them when it handles the callback.
                    sharedPreference.saveDefaultSettings(homeData.getDefaultSettingsData());
                    view.onFetchingListSuccessfully(homeData);
                } else if (homeResponse.getResponse().getResult().equals("error")) {
                    // Only this exact message counts as token expiry. No error is shown here, and
                    // the progress bar stays on while the refresh runs.
                    if (homeResponse.getHomeData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                } else {
                    /* If the status is any other random message, call failure to show Generic error message. */
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // RxJava does not call onComplete after onError, so an error never starts a token
                // refresh.
                onException((Exception) throwable);
            }

            @Override
            public void onComplete() {
                // clear, unlike dispose, leaves the composite usable, so the refresh started below
                // can still add its subscription.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    // The flag is reset at the start of every home call, so a failed refresh
                    // cannot trigger another one after a later call succeeds.
                    refreshToken();
                }
            }
        };
    }

    /**
     * Registers again with the device's unique id to get a new token. Without a connection it
     * shows an error message rather than the no-internet layout.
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
     * Initialize standard Observer for getting data for the registration of device.
     *
     * @return an Observer instance of RegistrationResponse.
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                /* Successful execution of request and response is in order. */
                if (registrationResponse != null
                        && registrationResponse.getDeviceRegistrationToken() != null) {
                    // Clearing the flag is what makes onComplete retry. For example, expired
                    // token, then a new token is saved, the flag becomes false, and
                    // makeHomeDataCall runs again with the new token.
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                onException((Exception) throwable);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // The home call is retried only when a new token came back. If no token came back,
                // onFailure has already shown the error.
                if (!authenticationTokenFailed) {
                    retryApi();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        makeHomeDataCall();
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

        if (e != null) {
            // The timeout text is shown only for a SocketTimeoutException with a non-null message.
            // Any other exception, or a null one, gets the generic text.
            if (e.getMessage() != null && e instanceof SocketTimeoutException) {
                errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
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
        // The null check covers a detach without a prior attach. After dispose, a new composite
        // from onAttachView is needed before the next request.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
