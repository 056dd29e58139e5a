/*
 * Loads the privacy and cookie policy from the network for PolicyActivity. makePolicyCall runs the
 * request off the main thread, and a main-thread observer hands the Policy to the view or reports
 * an error. An expired-signature reply sets a flag. When that stream completes, the presenter logs
 * the device in again, saves the new token and repeats the policy call directly from the refresh
 * observer. setView, start and onAttachView must run before makePolicyCall, as they supply the
 * view, the network and preference objects and the subscription container.
 */
package com.dortevel.inmate.policy;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.PolicyResponse;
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

public class PolicyPresenter implements PolicyContract.Presenter {

    private PolicyContract.View view;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    /**
     * Set by an expired-signature reply and read in the policy observer's onComplete to start a
     * token refresh; a received token resets it.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void setView(PolicyContract.View view) {
        this.view = view;
    }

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
    public void makePolicyCall() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            authenticationTokenFailed = false;
            // Each call reads the stored token, so a call made after a refresh uses the new one.
            Observable contactUs = networkCalls.makePolicyCall(sharedPreference.getRegistrationToken(),
                    sharedPreference.getUUID());
            contactUs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactUsNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<PolicyResponse> contactUsNetworkApiObserver() {
        return new Observer<PolicyResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PolicyResponse policyResponse) {
                // Only a result of exactly success delivers the policy; an error result is checked
                // further, and any other result is ignored.
                if (policyResponse.getResponse().getResult().equals("success")) {
                    view.onSuccess(policyResponse.getPolicyData().getPolicy());
                } else {
                    if (policyResponse.getResponse().getResult().equals("error")) {
                        // An expired signature shows nothing here; the refresh waits until
                        // onComplete. Any other error message, or none, gets the generic retryable
                        // error.
                        if (policyResponse.getPolicyData().getMessage() != null && policyResponse.getPolicyData().getMessage().equals("Signature has expired.")) {
                            authenticationTokenFailed = true;
                        } else {
                            onFailure();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing comes before refreshToken, so the refresh subscription, added
                // afterwards, is not cancelled.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            Observable crokServiceObservable = networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId());
            crokServiceObservable.subscribeOn(Schedulers.newThread())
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
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    // The policy call starts directly here rather than in onComplete, which stays
                    // empty, so nothing clears this new subscription.
                    makePolicyCall();
                } else {
                    // A reply without a token ends the flow with the generic error, and the flag
                    // remains set.
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    public void retryApi() {
        // Retry simply repeats the policy request; it does not refresh the token.
        makePolicyCall();
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * Shows connection_timeout for a SocketTimeoutException and something_went_wrong for any other
     * or null exception; both go through showApiErrorMessage.
     */
    @Override
    public void onException(Exception e) {
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException) {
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
        // The container is null when onAttachView never ran; disposing it stops any request still
        // in flight.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
