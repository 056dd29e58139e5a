/*
 * Runs the two network requests behind email change verification, requesting a new code and
 * verifying an address with a code, and reports each result to the bound View. Before subscribing,
 * each request stores its inputs and which request it was. When the server answers with an expired
 * signature, the observer fetches a new device token on completion and replays the same request.
 * Requests run on a new thread and deliver results on the Android main thread, and every
 * subscription is tracked in one CompositeDisposable. Callers must call start, onAttachView and
 * setView before any request, and onDetachView disposes everything still pending.
 */
package com.dortevel.inmate.profile.changeEmailVerification;

import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.ChangeEmail;
import com.dortevel.inmate.bean.ChangeEmailResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implementation of presenter class to perform change email verification process.
 * <p>
 * It will be responsible for communicating between the view and the network calls.
 */
public class ChangeEmailVerificationPresenter implements ChangeEmailVerificationContract.Presenter, Constant {

    private ChangeEmailVerificationContract.View view;
    private CompositeDisposable compositeDisposable;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    /**
     * Markers stored in apiCalled that tell the token refresh which request to replay.
     */
    private final int OTP_API_CALLED = 1;
    private final int EMAIL_VERIFICATION_API_CALLED = 2;
    /**
     * Stays -1 until the first request; any value other than OTP_API_CALLED makes a refresh replay
     * the verification call.
     */
    private int apiCalled = -1;
    /**
     * Inputs of the last request, kept so it can be sent again after a token refresh.
     */
    private String emailId;
    private String otp;
    /**
     * Set by a response observer when the server reports an expired signature, read in that
     * observer's onComplete, and reset by every outcome of the refresh.
     */
    private boolean authenticationFailed = false;


    @Override
    public void setView(ChangeEmailVerificationContract.View view) {
        this.view = view;
    }

    @Override
    public void onNoInternetConnection() {
        view.onNoInternetConnection();
    }

    @Override
    public void makeResendActivationCodeCall(String email) {
        this.emailId = email;
        apiCalled = OTP_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Sends the stored registration token and UUID with the address; the call runs on a
            // new thread, and results are observed on the main thread so the observer can update
            // the view.
            networkCalls.makeReGenerateOtpCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(),email)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateOtpNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ChangeEmailResponse> generateOtpNetworkApiObserver() {
        return new Observer<ChangeEmailResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onComplete or onDetachView can dispose the call.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ChangeEmailResponse emailVerificationResponse) {
                if (emailVerificationResponse != null && emailVerificationResponse.getResponse() != null) {
                    // A "success" result shows the server text from the change email data. An
                    // "error" whose message is exactly "Signature has expired." only raises the
                    // flag and leaves the overlay up for the refresh, and any other error message
                    // is passed to the view.
                    if (emailVerificationResponse.getResponse().getResult().equals("success")) {
                        onResendActivationCodeSuccess(emailVerificationResponse.getChangeEmailData().getChangeEmail());
                    } else if (emailVerificationResponse.getResponse().getResult().equals("error")) {
                        if(emailVerificationResponse.getChangeEmailData().getMessage() != null && emailVerificationResponse.getChangeEmailData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        }else{
                            onChangeEmailVerificationFail(emailVerificationResponse.getChangeEmailData().getMessage());
                        }
                    }
                }else{
                    // A null body or a missing response block is reported with a fixed message.
                    onChangeEmailVerificationFail(" generate otp api issue");
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the tracked subscriptions but, unlike dispose, leaves the
                // container usable for the refresh and for later requests.
                compositeDisposable.clear();
                if(authenticationFailed){
                    // The refresh starts only after the stream has completed; when the flag was
                    // not set, completion does nothing more.
                    refreshToken();
                }
            }
        };
    }


    @Override
    public void onResendActivationCodeFail(String errorMessage) {
        view.displayLoadingProgressBar(false);
        view.onEmailVerifyFail(errorMessage);
    }

    @Override
    public void onResendActivationCodeSuccess(ChangeEmail changeEmail) {
        view.displayLoadingProgressBar(false);
        // Shows the server's result text from the change email data as confirmation.
        view.showOTPSentSuccessfulDialogue(changeEmail.getResult());
    }

    @Override
    public void makeVerifyChangeEmailCall(String emailId,String otp) {

        this.emailId = emailId;
        this.otp = otp;
        // Marks verification as the request that a token refresh would replay.
        apiCalled = EMAIL_VERIFICATION_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeVerifyChangeEmailCall(sharedPreferences.getRegistrationToken(), sharedPreferences.getUUID(), emailId, otp)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(verifyChangeEmailNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ChangeEmailResponse> verifyChangeEmailNetworkApiObserver() {
        return new Observer<ChangeEmailResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ChangeEmailResponse changeEmailResponse) {
                if (changeEmailResponse != null && changeEmailResponse.getResponse() != null) {
                    if (changeEmailResponse.getResponse().getResult().equals("success")) {
                        onChangeEmailVerificationSuccess(changeEmailResponse.getChangeEmailData().getChangeEmail());
                    } else if (changeEmailResponse.getResponse().getResult().equals("error")) {
                        // Follows the same expired-signature rule as the code request: the flag is
                        // raised now, and the refresh runs after completion.
                        if(changeEmailResponse.getChangeEmailData().getMessage() != null && changeEmailResponse.getChangeEmailData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        }else{
                            onChangeEmailVerificationFail(changeEmailResponse.getChangeEmailData().getMessage());
                        }

                    }
                }else{
                    onChangeEmailVerificationFail(" email verification api issue");
                }
            }

            @Override
            public void onError(Throwable e) {
                view.displayLoadingProgressBar(false);
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if(authenticationFailed){
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void onChangeEmailVerificationFail(String errorMessage) {
        view.displayLoadingProgressBar(false);
        view.onEmailVerifyFail(errorMessage);
    }

    @Override
    public void onChangeEmailVerificationSuccess(ChangeEmail changeEmail) {
        // The view reacts first by logging out and leaving the screen, and then the overlay is
        // hidden.
        view.onChangeEmailVerifySuccessful(changeEmail.getResult());
        view.displayLoadingProgressBar(false);
    }

    @Override
    public void onException(Exception e) {
        view.displayLoadingProgressBar(false);
        view.onException(e);
    }

    @Override
    public void start() {
        // Must run before any request, since every call and every refresh uses the two fields set
        // here.
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    /**
     * Gets a new device token by logging the device in with its unique id; the observer stores the
     * token and replays the request noted in apiCalled.
     */
    private void refreshToken(){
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


    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver(){
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse loginResponse) {
                if(loginResponse != null && loginResponse.getDeviceRegistrationToken() != null){
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(loginResponse.getDeviceRegistrationToken());
                    if(apiCalled == OTP_API_CALLED){
                        makeResendActivationCodeCall(emailId);
                    }
                    else{
                        makeVerifyChangeEmailCall(emailId,otp);
                    }

                }else{
                    // The flag is reset on every outcome so that a later completion does not start
                    // another refresh.
                    authenticationFailed = false;
                    onChangeEmailVerificationFail(" refresh token api issue");
                }

            }

            @Override
            public void onError(Throwable e) {
                authenticationFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    public void onAttachView() {
        // A fresh container on each attach; it must exist before any subscribe, because each
        // observer's onSubscribe adds to it.
        compositeDisposable = new CompositeDisposable();

    }

    @Override
    public void onDetachView() {
        // After dispose, RxJava disposes any subscription later added to the container at once, so
        // requests made after detaching are cancelled immediately.
        if (compositeDisposable != null)
            compositeDisposable.dispose();

    }
}
