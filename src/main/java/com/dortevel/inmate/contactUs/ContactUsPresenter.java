/*
 * Sends the contact form over the network and turns the reply into view calls on the main thread.
 * If the server reports an expired signature, it fetches a new device token, stores it, and sends
 * the same form again. Calls must go start, onAttachView, setView, then makeContactUsCall, because
 * these set up the network client, the preferences, the subscription container and the view. Every
 * subscription is added to compositeDisposable, and onDetachView disposes it.
 */
package com.dortevel.inmate.contactUs;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.ContactUsResponse;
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

public class ContactUsPresenter implements ContactUsContract.Presenter {

    private CompositeDisposable compositeDisposable;
    private ContactUsContract.View view;

    private NetworkCalls networkCalls;
    private Prefs sharedPreference;

    /**
     * Last submitted values, kept so retryApi can send them again.
     */
    private String firstName,lastName,email,phoneNumber,message;
    /**
     * Set when the server reports an expired signature. The completion handlers read it to choose
     * between refreshing the token and retrying.
     */
    private boolean authenticationTokenFailed =false;


    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void setView(ContactUsContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makeContactUsCall(String firstName,String lastName,String phoneNumber,String email,String message) {
        // Values are stored before the connectivity check, so a retry from the no-internet
        // snackbar still has them.
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.message = message;
        // Reset on each attempt, so a flag left over from an earlier call cannot start another
        // refresh.
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new thread and results are delivered on the main thread,
            // because the observer updates the view.
            networkCalls.makeContactUsCall(sharedPreference.getRegistrationToken(),sharedPreference.getUUID()
                    ,firstName,lastName,phoneNumber,email,message )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactUsNetworkApiObserver());

        } else {
            onNoInternetConnection();
        }
    }



    private Observer<ContactUsResponse> contactUsNetworkApiObserver() {
        return new Observer<ContactUsResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ContactUsResponse response) {

                // On "success" the contactUs result text goes to the view. On "error" with
                // "Signature has expired." only the flag is set, and the overlay stays up for the
                // refresh. Any other reply reports a failure.
                if (response.getResponse().getResult().equals("success")) {
                    onContactUsSuccessFull(response.getContactUs().getResult());
                }else if (response.getResponse().getResult().equals("error")) {
                    if (response.getContactUs().getMessage() != null && response.getContactUs().getMessage().equals("Signature has expired.") ){
                            authenticationTokenFailed = true;
                    }else {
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
                // clear disposes the finished subscription but leaves the container usable, so the
                // refresh subscription can still be added.
                compositeDisposable.clear();
                if (authenticationTokenFailed){
                    refreshToken();
                }
            }
        };
    }


    /**
     * Requests a new registration token for this device's id. Its observer retries the form once
     * the token is saved.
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


    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse response) {

                // A token clears the flag and is saved, so the retried call picks it up from
                // preferences. A null response or token reports a failure and leaves the flag set,
                // which blocks a retry.
                if (response != null && response.getDeviceRegistrationToken() != null ) {
                        authenticationTokenFailed = false;
                        sharedPreference.saveRegistrationToken(response.getDeviceRegistrationToken());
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
                if (!authenticationTokenFailed ){
                        // makeContactUsCall reads the newly saved token and resets the flag.
                        retryApi();
                }
            }
        };
    }


    @Override
    public void onContactUsSuccessFull(String response) {
        view.displayLoadingProgressBar(false);
        view.onSuccessfulMessage(response);
    }

    @Override
    public void retryApi(){
        makeContactUsCall(firstName,lastName,phoneNumber,email,message);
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
        // Only a socket timeout gets its own message; every other exception shows the generic one.
        if (e != null && e instanceof SocketTimeoutException){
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
        // Checked for null in case onAttachView never ran.
        if (compositeDisposable != null) compositeDisposable.dispose();
    }
}
