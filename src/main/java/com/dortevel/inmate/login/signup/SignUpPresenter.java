/*
 * Drives the sign-up screen by sending the email and password with the stored registration token
 * and reporting success, server messages or errors to the view. When the server answers that the
 * signature has expired, the registration observer sets a flag. Its onComplete then requests a new
 * device token, saves it and repeats the registration with the same credentials. The calls need an
 * order: setView, then start (creates prefs and network access), then onAttachView (creates the
 * disposable container), before any registration; onDetachView disposes it. Requests run on a new
 * thread and results arrive on the main thread.
 */
package com.dortevel.inmate.login.signup;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.SignUpResponse;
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

public class SignUpPresenter implements SignUpContract.Presenter, Constant {
    /**
     * Every result callback reports through this view, so setView must run before any call.
     */
    private SignUpContract.View view;
    private NetworkCalls networkCalls;

    /**
     * Created in onAttachView; holds the in-flight subscription, cleared when registration
     * completes and disposed on detach.
     */
    private CompositeDisposable compositeDisposable;
    private Prefs sharedPreferences;

    /**
     * Set when the server reports an expired signature. The registration observer's onComplete
     * reads it to start a token refresh. The refresh clears it when a new token arrives, and each
     * new registration call clears it before sending.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Kept from the latest registration call so the token refresh and retryApi can resend the same
     * credentials.
     */
    private String emailId, password;

    @Override
    public void setView(SignUpContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        sharedPreferences = Prefs.getInstance();
        networkCalls = new NetworkCalls();
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makeUserRegistrationCall(String emailId, String password) {
        this.emailId = emailId;
        this.password = password;
        authenticationTokenFailed = false;
        // When offline no request is sent; the progress bar is hidden and an error message is
        // shown instead.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The token is read from prefs at call time, so a retry after a refresh sends the
            // newly saved token. The request runs off the UI thread and results are observed on
            // the main thread so the observer can touch the view.
            networkCalls.makeUserRegistrationCall(sharedPreferences.getRegistrationToken(), emailId, password)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(signUpNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Routes a reply: "success" goes to the view; the expired-signature message sets the flag;
     * text in the emailId field is shown as the server's message; anything else is a generic
     * failure.
     */
    private Observer<SignUpResponse> signUpNetworkApiObserver() {

        return new Observer<SignUpResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracking the subscription lets onDetachView dispose it if the screen goes away
                // mid-request.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(SignUpResponse signUpResponse) {
                if (signUpResponse == null || signUpResponse.getResponse() == null) {
                    onFailure();
                    return;
                }
                // A response with a null result is treated as not successful.
                if ("success".equals(signUpResponse.getResponse().getResult())) {
                    view.onSuccessfulRegistration();
                } else {
                    // The text must match exactly. On a match no message is shown and the progress
                    // bar stays up, since the refresh in onComplete shows it again.
                    if (signUpResponse.getSignUpData().getMessage() != null && signUpResponse.getSignUpData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else if (signUpResponse.getSignUpData().getEmailId() != null && !signUpResponse.getSignUpData().getEmailId().isEmpty()) {
                        // The server's explanation for a rejected email arrives in the emailId
                        // field and is shown as is.
                        view.showMessage(signUpResponse.getSignUpData().getEmailId());
                    } else {
                        onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A stream that errors gets no onComplete, so no token refresh starts on this
                // path. A timeout gets its own message.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear() disposes the tracked subscriptions but leaves the container usable for
                // the refresh call, unlike dispose().
                compositeDisposable.clear();
                // Checked only once the stream ends, so the flag set in onNext is final.
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Requests a fresh device token using the device's unique id.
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
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // Without a token a failure is shown and the flag stays set, so onComplete does
                // not retry.
                if (registrationResponse == null || registrationResponse.getDeviceRegistrationToken() == null) {
                    onFailure();
                    return;
                }
                // Clearing the flag is what lets onComplete rerun the registration.
                authenticationTokenFailed = false;
                // Must be saved before the retry, since makeUserRegistrationCall reads the token
                // from prefs.
                sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                if (!authenticationTokenFailed) {
                    makeUserRegistrationCall(emailId, password);
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Resends the credentials from the last call; before any call both are null.
        makeUserRegistrationCall(emailId, password);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        String message = InmateApplication.getInstance().getString(R.string.internet_not_available);
        view.showApiErrorMessage(message);
    }

    @Override
    public void onException(Exception exception) {
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // For example, a SocketTimeoutException shows the timeout text; any other exception, or
        // null, keeps the generic message.
        if ((exception != null && exception instanceof SocketTimeoutException)) {
            message = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(message);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.showApiErrorMessage(message);
    }

    @Override
    public void onDetachView() {
        // The null check covers detach before attach. After dispose the container disposes
        // anything added to it, so onAttachView must run again before new calls.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
