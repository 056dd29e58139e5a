/*
 * Runs the forgot-password flow: it asks the server to send an activation code to an email, or
 * submits that email with the code and a new password, each time sending the stored registration
 * token. Each call records its arguments and its kind, so `retryApi` can replay it later. If the
 * server answers "Signature has expired.", the observer sets a flag and waits for `onComplete`.
 * Then it fetches a fresh device token, saves it, and replays the recorded call. The caller must
 * invoke `setView`, `onAttachView` and `start` before any request, because the observers and
 * requests use the view, the disposable container, the preferences and the network client.
 */
package com.dortevel.inmate.login.forgotPassword;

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

public class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter, Constant {
    private ForgotPasswordContract.View view;
    private Prefs sharedPreference;
    private CompositeDisposable mCompositeDisposable;
    private NetworkCalls networkCalls;
    /**
     * The last request's arguments, kept so that a token refresh or a retry tapped in the view can
     * resend the same request.
     */
    private String emailID;
    private String otp;
    private String password;

    private final int ACTIVATION_CODE_API_CALLED = 1;
    private final int UPDATE_PASSWORD_API_CALLED = 2;
    /**
     * Starts at -1 for "no call yet". `retryApi` compares only against
     * `ACTIVATION_CODE_API_CALLED`, so any other value, including -1, replays the change-password
     * call.
     */
    private int apiCalled = -1;

    /**
     * Set in `onNext` when the server reports an expired signature. It is read in `onComplete` to
     * decide whether to refresh the token, and cleared by a refresh that returns a token or by the
     * start of a new call.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void setView(ForgotPasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {
        // Every observer adds its subscription here in `onSubscribe`, so this must run before the
        // first request.
        mCompositeDisposable = new CompositeDisposable();

    }

    @Override
    public void start() {
        // Without `start`, `sharedPreference` and `networkCalls` stay null and every request
        // method fails.
        sharedPreference = Prefs.getInstance();
        networkCalls = new NetworkCalls();

    }

    @Override
    public void makeSendActivationCodeCall(String emailID) {
        // Recorded before the connectivity check, so a retry from the "no internet" message can
        // still replay this request.
        this.emailID = emailID;
        apiCalled = ACTIVATION_CODE_API_CALLED;
        authenticationTokenFailed = false;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new background thread, and results come back on the main
            // thread so the observer can update the view directly.
            networkCalls.makeActivationCodeRequest(sharedPreference.getRegistrationToken(),
                    emailID).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(activationCodeNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<SignUpResponse> activationCodeNetworkApiObserver() {
        return new Observer<SignUpResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SignUpResponse activationCodeResponse) {
                if(activationCodeResponse!=null && activationCodeResponse.getResponse()!=null)
                {
                    // A "success" result shows the sent dialog. An "error" result either marks the
                    // token expired or shows the server's result text. Any other result string
                    // leads to no view call here.
                    if (activationCodeResponse.getResponse().getResult().equals("success")) {
                        view.showOTPSentSuccessfulDialogue();
                    }
                    else if(activationCodeResponse.getResponse().getResult().equals("error")) {
                        if (activationCodeResponse.getSignUpData().getMessage()!=null && activationCodeResponse.getSignUpData().getMessage().equals("Signature has expired."))
                        {
                            // Only a flag. The refresh waits for `onComplete`, so the new request
                            // starts after this stream has finished.
                            authenticationTokenFailed = true;
                        }else{
                            view.showMessage(activationCodeResponse.getSignUpData().getResult());
                        }
                    }
                }
                else
                {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Under the RxJava contract, `onComplete` does not follow `onError`, so a failed
                // request never triggers a token refresh.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes the finished subscription before `refreshToken` may add a new
                // one to the same container.
                mCompositeDisposable.clear();
                if(authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeChangePasswordCall(String emailID,String otp,String password) {
        this.emailID = emailID;
        this.otp = otp;
        this.password = password;
        apiCalled = UPDATE_PASSWORD_API_CALLED;
        authenticationTokenFailed = false;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Unlike the activation-code call, the arguments are passed as email, password, then
            // code.
            networkCalls.makeUpdatePassword(sharedPreference.getRegistrationToken(),emailID,password,otp).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updatePasswordNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<SignUpResponse> updatePasswordNetworkApiObserver() {
        return new Observer<SignUpResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SignUpResponse updatePasswordResponse) {
                if(updatePasswordResponse!=null && updatePasswordResponse.getResponse()!=null)
                {
                    // Unlike the activation observer, every result other than "success" goes to
                    // the expired-token check or to the server message.
                    if (updatePasswordResponse.getResponse().getResult().equals("success")) {
                        view.onChangePasswordSuccessful();
                    }
                    else {
                        if(updatePasswordResponse.getSignUpData().getMessage()!=null && updatePasswordResponse.getSignUpData().getMessage().equals("Signature has expired."))
                        {
                            authenticationTokenFailed = true;
                        }else {
                            view.showMessage(updatePasswordResponse.getSignUpData().getResult());
                        }
                    }
                }
                else
                {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.clear();
                if(authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Gets a new token by logging in with the device's unique id, without the stored token. It
     * uses the same container and connectivity rules as the other requests.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId()).subscribeOn(Schedulers.newThread())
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
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A token in the reply clears the flag and is saved, so the replayed request reads
                // the new token from preferences. With no token, the flag stays true, `onComplete`
                // does not retry, and the refresh-and-replay cycle ends after one attempt.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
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
                // On success the chain is: expired reply, refresh, `retryApi`, then the original
                // request sent again with the new token.
                if(!authenticationTokenFailed)
                {
                    retryApi();
                }
            }
        };
    }


    @Override
    public void retryApi() {
        if(apiCalled == ACTIVATION_CODE_API_CALLED) {
            makeSendActivationCodeCall(emailID);
        }
        else
        {
            makeChangePasswordCall(emailID,otp,password);
        }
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
        // The null check is redundant for `instanceof` but harmless; only a socket timeout gets
        // its own message, and every other exception gets the generic one.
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
        // The null check covers a detach without an attach. After `dispose`, RxJava disposes
        // anything later added to the container at once, so late callbacks cannot start live
        // subscriptions.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }
}
