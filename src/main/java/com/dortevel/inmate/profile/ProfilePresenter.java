/*
 * Loads the signed-in user's profile over the network and passes the result or an error to the
 * attached view. start, setView and onAttachView must run before viewProfileCall, since they
 * create the network client, preferences handle, view reference and disposable container it uses.
 * A response whose error message says the signature has expired sets a shared flag. When the call
 * completes, that flag triggers a device login for a new token, and a successful refresh reissues
 * the profile call. onDetachView disposes the CompositeDisposable that holds every subscription.
 */
package com.dortevel.inmate.profile;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.ProfileResponse;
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

public class ProfilePresenter implements ProfileContract.Presenter, Constant {

    private final String TAG = ProfilePresenter.class.getSimpleName();

    private ProfileContract.View view;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    private Profile profileData;

    /**
     * Set when the profile call reports an expired signature and read in both observers'
     * onComplete; it decides whether to refresh the token and, after the refresh, whether to
     * retry.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void setView(ProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {
        // After onDetachView disposes this container, RxJava disposes any subscription added to it
        // at once.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void viewProfileCall() {
        // When offline, no request is made and the progress bar is never turned on; only the
        // no-connection layout is shown.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new background thread and results arrive on the Android main
            // thread, so the observer can update views directly.
            networkCalls.viewProfileCall(sharedPreference.getRegistrationToken(),
                    sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(viewProfileNetworkApiObserver());
        } else {
            view.showNoInternetConnectionLayout();
        }
    }


    private Observer<ProfileResponse> viewProfileNetworkApiObserver() {
        return new Observer<ProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ProfileResponse response) {
                // An "error" result has three outcomes. An expired signature defers to the token
                // refresh in onComplete, a non-empty server result string is shown as a short
                // message, and anything else is a generic failure. Results other than "success"
                // and "error" are also generic failures.
                if (response.getResponse().getResult().equals("success")) {
                    view.setViewProfile(response.getProfileData().getProfile());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getProfileData().getMessage() != null
                            && response.getProfileData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else if (response.getProfileData().getResult() != null
                            && !response.getProfileData().getResult().isEmpty()) {
                        view.showMessage(response.getProfileData().getResult());
                    } else {
                        onFailure();
                    }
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
                // The finished subscription is cleared before a refresh adds a new one.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            // A new token comes from logging the device in with its unique id; when offline, the
            // no-internet error with retry is shown instead.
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
                    // Clearing the flag here is what lets onComplete retry the profile call with
                    // the newly saved token.
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared so a later profile completion doesn't start another refresh; RxJava
                // doesn't call onComplete after onError, so the profile call isn't retried on this
                // path.
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // If no token arrived the failure is already shown; the flag is cleared and no
                // further refresh is made.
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
        viewProfileCall();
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
        // Only a SocketTimeoutException switches the text to the connection-timeout string; null
        // or any other exception keeps the generic message.
        if (e != null && e instanceof SocketTimeoutException) {
            message = InmateApplication.getInstance().getString(R.string.connection_timeout);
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
        if (compositeDisposable != null) {
            // Disposing cancels in-flight calls so their callbacks no longer reach the view.
            compositeDisposable.dispose();
        }
    }

}
