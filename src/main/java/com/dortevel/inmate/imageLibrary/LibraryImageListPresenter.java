/*
 * Fetches pages of library images over the network with RxJava and sends the results or error text
 * to the attached view. Each call runs on a new thread and reports on the main thread, and the
 * last index and product type are kept so retryApi can repeat the call. An expired-signature error
 * starts a device login for a new registration token, and the list call is retried once that token
 * is saved. start and onAttachView must run before any call, since they create the network client,
 * the preferences and the container every subscription joins, which onDetachView disposes.
 */
package com.dortevel.inmate.imageLibrary;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.LibraryImagesResponse;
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

public class LibraryImageListPresenter implements LibraryImageListContract.Presenter {

    private LibraryImageListContract.View view;

    /**
     * Created in onAttachView and disposed in onDetachView; each onComplete clears it, which
     * disposes finished subscriptions and leaves it usable.
     */
    private CompositeDisposable mCompositeDisposable;

    private NetworkCalls networkCalls;

    private Prefs sharedPreference;

    /**
     * Set when a page reply reports an expired signature; read and reset in that same call's
     * onComplete.
     */
    private boolean authenticationTokenFailed = false;

    /**
     * Offset of the last list call, reused with productType by retryApi.
     */
    private int index;

    private String productType;

    @Override
    public void start() {

        networkCalls = new NetworkCalls();

        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {

        mCompositeDisposable = new CompositeDisposable();

    }

    @Override
    public void setView(LibraryImageListContract.View view) {

        this.view = view;
    }

    @Override
    public void makeLibraryImageListCall(int index, String productType) {

        // Without a connection nothing is stored, and the view shows the no-internet message.
        if (Utility.isInternetConnectionAvailable()) {
            this.index = index;
            this.productType = productType;
            view.displayLoadingProgressBar(true);
            // The token and UUID are read on every call, so a token saved by refreshToken is used
            // on the retry.
            networkCalls.makeLibraryImageListCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), String.valueOf(index), productType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(libraryImageListNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<LibraryImagesResponse> libraryImageListNetworkApiObserver() {

        return new Observer<LibraryImagesResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

                mCompositeDisposable.add(d);

            }

            @Override
            public void onNext(LibraryImagesResponse libraryImagesResponse) {

                if (libraryImagesResponse.getResponse().getResult().equals("success")) {

                    view.onSuccessfulFetchingData(libraryImagesResponse.getLibraryImagesData());

                } else if (libraryImagesResponse.getResponse().getResult().equals("error")) {

                    // This case shows no error; the refresh waits until onComplete, so the list
                    // stream finishes first.
                    if (libraryImagesResponse.getLibraryImagesData().getMessage().equals("Signature has expired.")) {

                        // authentication token expired, refreshed on completion
                        authenticationTokenFailed = true;

                    } else {

                        onFailure();
                    }

                }

            }

            @Override
            public void onError(Throwable e) {

                // Errors go through onException, which chooses a message based on the exception
                // type.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {

                // Runs before any refresh, so the new login subscription joins a container that
                // has just been emptied.
                mCompositeDisposable.clear();

                if (authenticationTokenFailed) {

                    authenticationTokenFailed = false;

                    refreshToken();

                }

            }
        };

    }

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

            // Belongs to this observer, so each refresh starts with it false.
            private boolean tokenSaved = false;

            @Override
            public void onSubscribe(Disposable d) {

                mCompositeDisposable.add(d);

            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {

                if (registrationResponse != null) {

                    // A new token is saved only when one comes back; without one no retry is
                    // made.
                    if(registrationResponse.getDeviceRegistrationToken() != null) {

                        authenticationTokenFailed = false;

                        tokenSaved = true;

                        sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                onException((Exception) e);

            }

            @Override
            public void onComplete() {

                mCompositeDisposable.clear();

                // Retries only when a new token was saved.
                if (tokenSaved) {

                    retryApi();
                } else {

                    // Reached when the response is null or carries no token.
                    onFailure();
                }
            }
        };
    }


    @Override
    public void retryApi() {
        makeLibraryImageListCall(index, productType);
    }

    @Override
    public void onNoInternetConnection() {

        view.displayLoadingProgressBar(false);

        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));

    }

    @Override
    public void onException(Exception e) {

        // The default message, which covers a null exception.
        String errorMsg = InmateApplication.getInstance().getString(R.string.something_went_wrong);

        view.displayLoadingProgressBar(false);

        if (e != null) {

            // Only a socket timeout gets its own message; every other exception shows the generic
            // text.
            if (e instanceof SocketTimeoutException) {

                errorMsg = InmateApplication.getInstance().getString(R.string.connection_timeout);
            } else {

                errorMsg = InmateApplication.getInstance().getString(R.string.something_went_wrong);
            }
        }

        view.showApiErrorMessage(errorMsg);
    }

    @Override
    public void onFailure() {

        view.displayLoadingProgressBar(false);

        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {

        // Guards against a detach before onAttachView; after dispose, any subscription added to
        // the container is disposed at once.
        if (mCompositeDisposable!= null) {

            mCompositeDisposable.dispose();
        }
    }
}
