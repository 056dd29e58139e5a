/*
 * Sends the change-email request for a ChangeEmailContract.View with RxJava. makeChangeEmailCall
 * stores the input, checks connectivity, shows progress and subscribes on a new thread, with
 * results delivered on the main thread. A success reply opens verification, and an error reply
 * shows its text. An expired-signature error sets a flag that makes onComplete fetch a new device
 * token, save it and resend the stored input. onAttachView creates the CompositeDisposable that
 * holds the subscriptions, and onDetachView disposes it, so onAttachView and start must run before
 * any call.
 */
package com.dortevel.inmate.profile.changeEmail;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.ChangeEmailResponse;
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

public class ChangeEmailPresenter implements ChangeEmailContract.Presenter {

    /*view*/
    private ChangeEmailContract.View view;

    /*network*/
    private NetworkCalls networkCalls;
    /**
     * Created in onAttachView and null before that, so a subscription made earlier would fail in
     * onSubscribe.
     */
    private CompositeDisposable compositeDisposable;

    /*shared preferences*/
    private Prefs sharedPreference;

    /*variable*/
    private String emailid;
    /**
     * The last input is kept for retryApi and for resending after a token refresh.
     */
    private String password;
    /**
     * Set by an expired-signature reply in onNext and read in onComplete; every outcome of the
     * refresh observer sets it back to false.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void setView(ChangeEmailContract.View view) {
        this.view = view;
    }

    @Override
    public void makeChangeEmailCall(String emailid, String password) {
        this.emailid = emailid;
        this.password = password;
        // With no connection, nothing is sent and the view shows the no-internet snackbar with
        // Retry.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The token and UUID are read from Prefs at call time, so a resend after a refresh
            // uses the newly saved token.
            networkCalls.makeUserChangeEmailCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID()
                    , emailid, password).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(changeEmailNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ChangeEmailResponse> changeEmailNetworkApiObserver() {
        return new Observer<ChangeEmailResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ChangeEmailResponse changeEmailResponse) {
                // Branches on the result string. "success" opens verification, and any value other
                // than "success" or "error" goes to onFailure. For "error", a message of exactly
                // "Signature has expired." only sets the refresh flag and shows nothing, while any
                // other message, or none, shows the data's result text.
                if (changeEmailResponse.getResponse().getResult().equals("success") ) {
                    view.openVerificationScreen(changeEmailResponse.getChangeEmailData().getChangeEmail());
                }else if (changeEmailResponse.getResponse().getResult().equals("error")){
                    if(changeEmailResponse.getChangeEmailData().getMessage() != null){
                        if (changeEmailResponse.getChangeEmailData().getMessage().equals("Signature has expired."))
                            authenticationTokenFailed = true;
                        else
                            view.showMessage(changeEmailResponse.getChangeEmailData().getResult());
                    }else {
                        view.showMessage(changeEmailResponse.getChangeEmailData().getResult());
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Subscriptions are cleared before the refresh starts, so the refresh's own
                // subscription is added afterwards and not swept away.
                compositeDisposable.clear();
                if(authenticationTokenFailed){
                    refreshToken();
                }
            }
        };
    }
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The device's unique id is used to get a new registration token.
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId()).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(refreshTokenNetworkApiObserver());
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
                // A non-null token is required. If it is present, the token is saved and the
                // stored email and password are sent again; a missing token shows the generic
                // failure message.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    makeChangeEmailCall(emailid, password);
                } else {
                    authenticationTokenFailed = false;
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    @Override
    public void retryApi() {
        // Sends the email and password stored by the last makeChangeEmailCall again.
        makeChangeEmailCall(emailid, password);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // The generic text is the default and is replaced only for a SocketTimeoutException; a
        // null exception also gets the generic text.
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
        // Guards against detaching before onAttachView has created the composite.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }
}
