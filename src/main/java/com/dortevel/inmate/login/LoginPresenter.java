/*
 * Runs login for the screen behind LoginContract.View, using either email and password or a Google
 * profile. A "success" reply stores the returned profile in Prefs and logs an analytics event.
 * When a stored UUID exists, it then registers the push token, and the view's onSuccessfulLogin
 * fires from that reply. An "error" reply carrying the expired-signature message fetches a new
 * device registration token and then calls makeLoginCall again with the stored email and password.
 * setView, start and onAttachView must run before any call method, because they supply the view,
 * the network and Prefs objects, and the disposable container.
 */
package com.dortevel.inmate.login;

import android.os.Bundle;
import android.util.Log;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.LoginData;
import com.dortevel.inmate.bean.LoginResponse;
import com.dortevel.inmate.bean.NotificationResponse;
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

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Receives every UI callback; only setView assigns it.
     */
    private LoginContract.View view;
    /**
     * Stays null until start runs.
     */
    private NetworkCalls networkCalls;
    /**
     * Each subscription is added in onSubscribe and cleared in onComplete; onDetachView disposes
     * the container for good.
     */
    private CompositeDisposable mCompositeDisposable;
    private Prefs sharedPreference;
    /**
     * Set by an expired-signature error reply and read in the login observer's onComplete to
     * choose a token refresh. It is reset at the start of each login call and when a new token
     * arrives.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * These inputs are kept so that retryApi and the token refresh can repeat a call without the
     * view.
     */
    private String emailId, loginId, userImage, firstName, lastName, password;

    /* last API that was called, used to pick what to retry */
    private int apiCalled = -1;
    /**
     * These are the values of apiCalled; the initial -1 matches none of them, so retryApi does
     * nothing before the first call.
     */
    private final int USER_LOGIN_API = 0;
    private final int PUSH_TOKEN_API = 1;
    private final int GOOGLE_LOGIN_API = 2;

    public LoginPresenter() {
    }

    @Override
    public void setView(LoginContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // start must run before any call method, since every request reads the registration token
        // from sharedPreference and goes through networkCalls.
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A fresh container is needed after onDetachView, because RxJava disposes anything added
        // to an already disposed CompositeDisposable at once.
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makeLoginCall(String emailId, String password) {
        // The call type and credentials are recorded before the connectivity check, so retryApi
        // can repeat the login after a no-internet message.
        apiCalled = USER_LOGIN_API;
        this.emailId = emailId;
        this.password = password;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new thread and the observer runs on the main thread, so it may
            // touch the view and Prefs directly.
            networkCalls.makeUserLoginCall(sharedPreference.getRegistrationToken(), emailId, password)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginNetworkApiObserver());
        } else
            onNoInternetConnection();
    }

    /**
     * A new observer is built for each request and is shared by the email and Google login calls.
     */
    private Observer<LoginResponse> loginNetworkApiObserver() {
        return new Observer<LoginResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                // Any result string other than "success" or "error" falls through to onFailure. On
                // success the progress bar is left showing, because onComplete goes on to the push
                // token step.
                if (loginResponse.getResponse().getResult().equals("success")) {
                    LoginData loginData = loginResponse.getLoginData();
                    if (loginData != null) {
                        sharedPreference.saveUserEmailId(loginData.getEmailId());
                        sharedPreference.saveUserUUID(loginData.getUuid());
                        sharedPreference.saveUserFirstName(loginData.getFirstName());
                        sharedPreference.saveUserLastName(loginData.getLastName());
                        sharedPreference.saveUserProfileImage(loginData.getUserProfileUrl());
                        // apiCalled still holds the login type here, since sendPushToken changes
                        // it only later in onComplete; the third argument becomes the googleLogin
                        // analytics value.
                        if (apiCalled == USER_LOGIN_API)
                            loginFirebaseAnalytics(loginData.getFirstName(), loginData.getEmailId(), "false");
                        else if (apiCalled == GOOGLE_LOGIN_API)
                            loginFirebaseAnalytics(loginData.getFirstName(), loginData.getEmailId(), "true");
                    }
                } else if (loginResponse.getResponse().getResult().equals("error")) {
                    // The message is null-checked before comparing. Other error replies show the
                    // loginData result text rather than its message.
                    if (loginResponse.getLoginData().getMessage() != null
                            && loginResponse.getLoginData().getMessage().equals("Signature has expired."))
                        authenticationTokenFailed = true;
                    else
                        view.showMessage(loginResponse.getLoginData().getResult());

                } else
                    onFailure();
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear, unlike dispose, leaves the container usable for the next request. An
                // expired signature takes priority; otherwise the push token is sent only when a
                // UUID has been stored.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed)
                    refreshToken();
                else if (!sharedPreference.getUUID().isEmpty())
                    sendPushToken();


            }
        };
    }

    /**
     * Mirrors makeLoginCall but keeps all five Google profile fields for retryApi.
     */
    public void makeGoogleLoginCall(String emailId, String loginId, String userImage, String firstName, String lastName) {
        apiCalled = GOOGLE_LOGIN_API;
        this.emailId = emailId;
        this.loginId = loginId;
        this.userImage = userImage;
        this.firstName = firstName;
        this.lastName = lastName;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeGoogleLoginCall(sharedPreference.getRegistrationToken(), emailId, loginId, userImage, firstName, lastName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginNetworkApiObserver());
        } else
            onNoInternetConnection();
    }

    private void sendPushToken() {
        // Marking the push token step means a retry after it fails re-sends only the token, not
        // the whole login.
        apiCalled = PUSH_TOKEN_API;
        if (Utility.isInternetConnectionAvailable())
            networkCalls.makePushTokenCall(sharedPreference.getRegistrationToken(), Prefs.getInstance().getUUID(), Utility.getDeviceUniqueId(), sharedPreference.getPushToken())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pushTokenNetworkApiObserver());
        else
            onNoInternetConnection();
    }

    private Observer<NotificationResponse> pushTokenNetworkApiObserver() {
        return new Observer<NotificationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);

            }

            @Override
            public void onNext(NotificationResponse notificationResponse) {
                if (notificationResponse.getResponse().getResult().equals("success"))
                    Log.e("PUSH TOKEN", "token send successfully");
                // onSuccessfulLogin is called for any reply; a "success" result only adds a log
                // line.
                view.onSuccessfulLogin();
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.clear();

            }
        };
    }

    /**
     * Requests a new registration token for this device's unique id. apiCalled is left unchanged,
     * so a retry after a failed refresh repeats the last login call.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else
            onNoInternetConnection();
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // Only a non-null token clears the flag and is stored, so the next login reads it
                // through getRegistrationToken. Otherwise the flag stays true and no re-login
                // happens.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else
                    onFailure();
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.clear();
                // Calls makeLoginCall with the stored email and password, whichever login type set
                // the flag.
                if (!authenticationTokenFailed)
                    makeLoginCall(emailId, password);

            }
        };
    }

    @Override
    public void retryApi() {
        // Dispatches on the last recorded call type and reuses the stored inputs.
        if (apiCalled == USER_LOGIN_API)
            makeLoginCall(emailId, password);
        else if (apiCalled == PUSH_TOKEN_API)
            sendPushToken();
        else if (apiCalled == GOOGLE_LOGIN_API)
            makeGoogleLoginCall(emailId, loginId, userImage, firstName, lastName);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // The generic text is the default; only a SocketTimeoutException swaps in the timeout
        // text.
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException)
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Guards the case where onAttachView never ran.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * Firebase Analytics for login
     */
    void loginFirebaseAnalytics(String firstName, String emailId, String googleLogin) {
        // Exceptions are caught so an analytics failure cannot interrupt the login flow. The event
        // is "inmate_login", and googleLogin is passed as the string "true" or "false".
        try {
            Bundle bundle = new Bundle();
            bundle.putString("first_name", firstName);
            bundle.putString("email_id", emailId);
            bundle.putString("googleLogin", googleLogin);
            bundle.putString("platform", "android");
            InmateApplication.getInstance().firebaseAnalytics.logEvent("inmate_login", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
