package com.dortevel.inmate.profile.changePassword;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.ChangePasswordResponse;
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

public class ChangePasswordPresenter implements ChangePasswordContract.Presenter {

    // This member variable will hold the new response received from our model and operations related to Network API call will be handled by this.
    private NetworkCalls networkCalls;
    // This member variable will hold the subscription to the composite object
    private CompositeDisposable compositeDisposable;
    // This member variable will have the current view attached to the Presenter.
    private ChangePasswordContract.View view;

    // Local storage holding the registration token and UUID.
    private Prefs sharedPreference;

    // Set when the authentication token has expired and needs to be refreshed
    private boolean authenticationTokenFailed = false;
    /**
     * Kept so retryApi and the token refresh can send the same request again.
     */
    private String oldPassword, newPassword;

    @Override
    public void setView(ChangePasswordContract.View view) {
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

    /**
     * This method checks the internet connectivity and then calls the Network API via NetworkCalls object.
     */
    public void makeChangePasswordCall(String pass, String newPass) {
        oldPassword = pass;
        newPassword = newPass;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            // Call to the Network Call to initiate the request
            networkCalls.makeUserChangePasswordCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), pass, newPass)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(changePasswordNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * This method will hold the response being returned by the change password API and on the basis of response, call for the callback methods will be made.
     *
     * @return Observer<ChangePasswordResponse>
     */
    private Observer<ChangePasswordResponse> changePasswordNetworkApiObserver() {
        return new Observer<ChangePasswordResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ChangePasswordResponse changePasswordResponse) {
                // Response, its result and the change password data are assumed non-null; a null
                // there throws inside onNext.
                if (changePasswordResponse.getResponse().getResult().equals("success")) {
                    view.openViewProfileScreen(changePasswordResponse.getChangePasswordData().getResult());
                } else if (changePasswordResponse.getResponse().getResult().equals("error")) {
                    // An expired signature only sets the flag; the refresh waits until onComplete
                    // so the current stream finishes first.
                    if (changePasswordResponse.getChangePasswordData().getMessage() != null && changePasswordResponse.getChangePasswordData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        view.showMessage(changePasswordResponse.getChangePasswordData().getResult());
                    }
                } else if (!changePasswordResponse.getResponse().getResult().isEmpty()) {
                    view.showMessage(changePasswordResponse.getChangePasswordData().getResult());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The cast assumes the Throwable is an Exception; an Error would throw
                // ClassCastException here.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes this finished subscription while keeping the container usable
                // for the refresh call.
                compositeDisposable.clear();

                // Authentication Token has expired. We need to make a Login Call again to get the new Authentication Token.
                if (authenticationTokenFailed) {
                    // Example: an expired signature sends a device login, which saves the new
                    // token and resends the change password request.
                    refreshToken();
                }
            }
        };
    }

    private void refreshToken() {
        // Authentication Token has expired. We need to make a Login Call again to get the new Authentication Token.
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

    /**
     * This method will hold the response being returned by the device login API and on the basis of response, call for the callback methods will be made.
     *
     * @return Observer<RegistrationResponse>
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // Only a non-null token counts as success; the flag is reset before the retry so a
                // second expiry triggers another refresh.
                if (null != registrationResponse &&
                        null != registrationResponse.getDeviceRegistrationToken()) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    // Retry the change password call with the new Authentication token.
                    makeChangePasswordCall(oldPassword, newPassword);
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
        makeChangePasswordCall(oldPassword, newPassword);
    }

    @Override
    public void onNoInternetConnection() {
        // Hide the progress bar from the view
        view.displayLoadingProgressBar(false);

        // Display an error message indicating the no internet connection issue
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        String errorMessage = InmateApplication.getInstance().getResources().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        // Check the instance to display the message on the basis of error
        if (e != null && e instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getResources().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        // Hide the progress bar from the view
        view.displayLoadingProgressBar(false);

        // Display the generalized error message
        view.showApiErrorMessage(InmateApplication.getInstance().getResources().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Check whether the composite disposable is initialized or not
        if (compositeDisposable != null) {
            // Disposing cancels any pending call; the container cannot be reused, so a new
            // presenter is needed after this.
            compositeDisposable.dispose();
        }
    }

}
