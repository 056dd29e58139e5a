/*
 * Drives the email verification screen, either asking the server to resend the activation code or
 * checking an entered code, with both requests signed by the stored registration token and UUID.
 * Each request runs on a new thread and reports to the view on the Android main thread. Before
 * sending, the presenter records which request ran and its email and code, so that retryApi and
 * the token refresh can send it again. If the server rejects a call with "Signature has expired.",
 * the observer sets authenticationFailed. Its onComplete then fetches a new device token, saves it
 * and replays the recorded request. Call onAttachView, setView and start before any request,
 * because the observers add their disposables to the composite and read the view, network and
 * prefs fields those calls set.
 */
package com.dortevel.inmate.login.emailVerification;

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

public class EmailVerificationPresenter implements EmailVerificationContract.Presenter, Constant {
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    private EmailVerificationContract.View view;
    private Prefs sharedPreferences;
    /**
     * Stored in apiCalled to mark the last request; the constructor's -1 matches neither, so
     * retryApi does nothing until a request has been made.
     */
    private final int OTP_API_CALLED = 1;
    private final int EMAIL_VERIFICATION_API_CALLED = 2;
    private int apiCalled;
    private String emailId;
    private String otp;
    /**
     * Set only by an onNext that sees an expired signature and read in that stream's onComplete;
     * each new request clears it, and so does a successful token refresh, which lets the refresh
     * replay the request.
     */
    private boolean authenticationFailed;

    public EmailVerificationPresenter() {
        apiCalled = -1;
        authenticationFailed = false;
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(EmailVerificationContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    /**
     * Sends a new activation code to emailId; the outcome reaches the view through
     * generateOtpNetworkApiObserver.
     */
    @Override
    public void makeResendActivationCodeCall(String emailId) {
        this.emailId = emailId;
        // Recorded before the connectivity check, so a retry after a no-internet error still knows
        // what to repeat.
        apiCalled = OTP_API_CALLED;
        // Cleared so that a flag left by an earlier expired response cannot start another token
        // refresh when this call completes.
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeGenerateOtpCall(sharedPreferences.getRegistrationToken(),
                    sharedPreferences.getUUID(),emailId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateOtpNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<SignUpResponse> generateOtpNetworkApiObserver() {
        return new Observer<SignUpResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracking the subscription lets onDetachView cancel a request that is still in
                // flight.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(SignUpResponse signUpResponse) {
                if (signUpResponse != null && signUpResponse.getResponse() != null) {
                    // Only "success" and "error" are handled; in the error branch an expired
                    // signature wins over any server message, then the server's result text, then
                    // the generic failure.
                    if (signUpResponse.getResponse().getResult().equals("success")) {
                        view.showOTPSentSuccessfulDialogue();
                    } else if (signUpResponse.getResponse().getResult().equals("error")) {
                        if (signUpResponse.getSignUpData().getMessage() != null
                                && signUpResponse.getSignUpData().getMessage().equals("Signature has expired.")) {
                            // The retry waits for onComplete so that it starts after this response
                            // stream has finished; the progress bar stays visible because
                            // refreshToken shows it again.
                            authenticationFailed = true;
                        } else if (signUpResponse.getSignUpData().getResult() != null) {
                            view.showMessage(signUpResponse.getSignUpData().getResult());
                        } else {
                            onFailure();
                        }
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // onException chooses between the timeout and generic messages.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear() disposes the finished subscription but keeps the composite usable,
                // unlike dispose(), so later requests can still add to it.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Same flow as makeResendActivationCodeCall, but it also stores otp so that a retry or token
     * refresh can resend the same code.
     */
    @Override
    public void makeVerifyEmailCall(String emailId, String otp) {
        this.emailId = emailId;
        this.otp = otp;
        apiCalled = EMAIL_VERIFICATION_API_CALLED;
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeVerifyEmailCall(sharedPreferences.getRegistrationToken(),
                    sharedPreferences.getUUID(),emailId, otp)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(verifyEmailNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<SignUpResponse> verifyEmailNetworkApiObserver() {
        return new Observer<SignUpResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(SignUpResponse signUpResponse) {
                if (signUpResponse != null && signUpResponse.getResponse() != null) {
                    if (signUpResponse.getResponse().getResult().equals("success")) {
                        // Only the success path differs from the resend observer;
                        // expired-signature handling and the error fallbacks are the same.
                        view.onEmailVerifySuccessful();
                    } else if (signUpResponse.getResponse().getResult().equals("error")) {
                        if (signUpResponse.getSignUpData().getMessage() != null
                                && signUpResponse.getSignUpData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else if (signUpResponse.getSignUpData().getResult() != null) {
                            view.showMessage(signUpResponse.getSignUpData().getResult());
                        } else {
                            onFailure();
                        }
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
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Gets a fresh registration token by logging the device in with its unique id, instead of
     * using the expired token.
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
                // A refresh counts as successful only when it returns a non-null token; otherwise
                // the generic failure is shown and the flag stays set.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    // Saved before onComplete runs, so the replayed request reads the new token
                    // from prefs.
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
                // With a fresh token, repeat the call that was rejected
                if (!authenticationFailed) {
                    // Any value other than the OTP code replays verification; a refresh only
                    // follows one of the two requests, so apiCalled then holds one of them.
                    if (apiCalled == OTP_API_CALLED) {
                        makeResendActivationCodeCall(emailId);
                    } else {
                        makeVerifyEmailCall(emailId, otp);
                    }
                }
            }
        };
    }

    /**
     * Called from the view's retry action; repeats the last recorded request with the same email
     * and code.
     */
    @Override
    public void retryApi() {
        if (apiCalled == EMAIL_VERIFICATION_API_CALLED) {
            makeVerifyEmailCall(emailId, otp);
        } else if (apiCalled == OTP_API_CALLED) {
            makeResendActivationCodeCall(emailId);
        }
    }

    @Override
    public void onNoInternetConnection() {
        // Hides the spinner first, because the request that showed it never started.
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        // Defaults to the generic message; only a SocketTimeoutException switches it to the
        // connection-timeout text.
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);

        view.displayLoadingProgressBar(false);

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

    /**
     * dispose() cancels any running request, and later additions to a disposed composite are
     * disposed at once, so onAttachView must run again before new requests.
     */
    @Override
    public void onDetachView() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
