/*
 * Drives the splash screen's device setup against the backend. It registers the device or logs it
 * in, stores the returned registration token in Prefs, then sends the push token and tells the
 * view that registration finished. Each step is an RxJava call run on a new thread and observed on
 * the main thread. Each observer's onComplete picks the next step from the flags its onNext set,
 * and apiCalled records the latest step so retryApi can repeat it. setView and onAttachView must
 * run before start, because the observers add their subscriptions to the CompositeDisposable that
 * onAttachView creates.
 */
package com.dortevel.inmate.splash;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.NotificationResponse;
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

public class SplashPresenter implements SplashContract.Presenter, Constant {

    private final String TAG = SplashPresenter.class.getSimpleName();

    private SplashContract.View view;

    private CompositeDisposable compositeDisposable;

    private NetworkCalls networkCalls;

    private Prefs prefs;

    /**
     * Set when registration returns no token and an "error" result; onComplete then routes to
     * login instead of the push token step.
     */
    private boolean deviceRegistered = false;

    /**
     * Set when registration or login returned a token; the push token is sent from onComplete only
     * when this is true.
     */
    private boolean deviceTokenSaved = false;

    /**
     * Last step attempted, one of the three constants below; starts at -1, which retryApi treats
     * like PUSH_TOKEN_API.
     */
    private int apiCalled = -1;

    private final int DEVICE_REGISTRATION_API = 0;

    private final int DEVICE_LOGIN_API = 1;

    private final int PUSH_TOKEN_API = 2;

    @Override
    public void setView(SplashContract.View view) {
        this.view = view;
    }

    @Override
    public void onNoInternetConnection() {
        // Hides the spinner first, so the offline state is not shown under a running loader.
        view.displayLoadingProgressBar(false);
        view.onNoInternetConnection();
    }

    @Override
    public void makeRegistrationDeviceCall() {

        // Recorded before the connectivity check, so a retry after an offline failure repeats
        // registration.
        apiCalled = DEVICE_REGISTRATION_API;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Sends the device id, an OS label such as "Android 30" built from the SDK level, the
            // device name and the IP address.
            networkCalls.makeDeviceRegistrationCall(
                    Utility.getDeviceUniqueId(),
                    "Android " + Build.VERSION.SDK_INT,
                    Utility.getDeviceName(),
                    Utility.getDeviceIpAddress())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceRegistrationApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> deviceRegistrationApiObserver() {

        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onDetachView can dispose a call still in flight when the view goes
                // away.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {

                // A token means registration succeeded. No token plus an "error" result is treated
                // as an already registered device and falls through to login. Any other result
                // leaves both flags false and is handled as a failed registration on completion.
                if (registrationResponse != null) {

                    if (registrationResponse.getDeviceRegistrationToken() != null) {

                        deviceTokenSaved = true;

                        onSuccessfulRegistration(registrationResponse.getDeviceRegistrationToken());

                    } else {
                        if (registrationResponse.getResponse()
                                .getResult().equals("error")) {
                            deviceRegistered = true;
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
                // Clears the tracked subscriptions but keeps the container usable for the next
                // call in the chain.
                compositeDisposable.clear();
                // deviceRegistered is checked first, and the failure branch also ends in a login
                // attempt, so login runs whenever registration gave no token.
                if (deviceRegistered)
                    makeDeviceLoginRequest();
                else if (deviceTokenSaved) {
                    sendPushToken();
                } else {
                    onRegistrationFail();
                }
            }
        };
    }

    @Override
    public void onSuccessfulRegistration(String token) {
        // start checks this persisted token on the next launch to skip registration and go
        // straight to the push token step.
        prefs.saveRegistrationToken(token);
        view.displayLoadingProgressBar(false);
    }

    @Override
    public void onRegistrationFail() {
        makeDeviceLoginRequest();
    }

    @Override
    public void retryApi() {
        // Any other value, including the initial -1, retries the push token step.
        if (apiCalled == DEVICE_REGISTRATION_API) {
            makeRegistrationDeviceCall();
        } else if (apiCalled == DEVICE_LOGIN_API) {
            makeDeviceLoginRequest();
        } else {
            sendPushToken();
        }
    }

    private void makeDeviceLoginRequest() {

        apiCalled = DEVICE_LOGIN_API;

        if (Utility.isInternetConnectionAvailable()) {
            // Login sends only the device id, unlike registration.
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceLoginApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> deviceLoginApiObserver() {

        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {

                // Only a non-null token counts as success; a null response or a missing token goes
                // to onLoginDeviceFail, which reports the failure to the view.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    Toast.makeText(InmateApplication.getInstance(), registrationResponse.
                            getDeviceRegistrationToken(), Toast.LENGTH_SHORT);
                    deviceTokenSaved = true;
                    onSuccessfulRegistration(registrationResponse.getDeviceRegistrationToken());

                } else {
                    Toast.makeText(InmateApplication.getInstance(), " Token issue", Toast.LENGTH_SHORT);
                    onLoginDeviceFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // Without a token the chain ends here, because onNext already reported the
                // failure.
                if (deviceTokenSaved) {
                    sendPushToken();
                }
            }
        };
    }

    private void sendPushToken() {
        apiCalled = PUSH_TOKEN_API;

        // With no connection or an empty stored UUID the push token is not sent, yet the view is
        // still told that registration succeeded, so the splash can move on.
        if (Utility.isInternetConnectionAvailable() && !prefs.getUUID().isEmpty()) {
            networkCalls.makePushTokenCall(
                    prefs.getRegistrationToken(),
                    Prefs.getInstance().getUUID(),
                    Utility.getDeviceUniqueId(),
                    prefs.getPushToken())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pushTokenNetworkApiObserver());
        } else {
            view.onSuccessfulRegistration(true);
        }
    }

    private Observer<NotificationResponse> pushTokenNetworkApiObserver() {
        return new Observer<NotificationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(NotificationResponse notificationResponse) {

                // The result only decides the log line; the view is told of success whatever the
                // server answered.
                if (notificationResponse.getResponse().getResult().equals("success")) {
                    Log.e("PUSH TOKEN", "token send successfully");

                }
                view.onSuccessfulRegistration(true);

            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
            }
        };
    }

    private void onLoginDeviceFail() {
        view.displayLoadingProgressBar(false);
        view.onDeviceLoginFail();
    }

    @Override
    public void onException(Exception exception) {
        // All three observers route errors here; apiCalled stays as it was, so retryApi repeats
        // the step that failed.
        view.onException(exception);
        view.displayLoadingProgressBar(false);
    }

    @Override
    public void start() {
        prefs = Prefs.getInstance();
        networkCalls = new NetworkCalls();

        // An empty stored registration token means the device has not been registered yet.
        if (prefs.getRegistrationToken().isEmpty()) {
            makeRegistrationDeviceCall();
        } else {
            sendPushToken();
        }
    }

    @Override
    public void onAttachView() {
        // A fresh container is needed after onDetachView, because a disposed CompositeDisposable
        // immediately disposes anything added to it.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDetachView() {

        // The null check covers a detach that comes before any attach.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
