/*
 * Fetches the FAQ list with the stored registration token and UUID, running the request on a new
 * thread and handling the result on the main thread. When the server answers with an
 * expired-signature error, a flag is set and onComplete starts a device-login call; if that
 * returns a token, the token is saved and the FAQ request runs again. Other failures reach the
 * view as an error message. start and onAttachView must run before makeFAQCall, because the
 * request uses the network helper, Prefs and the CompositeDisposable they create; onDetachView
 * disposes pending requests.
 */
package com.dortevel.inmate.faq;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.FAQResponse;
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

public class FAQPresenter implements FAQContract.Presenter {
    private FAQContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    private CompositeDisposable compositeDisposable;
    /**
     * Shared by both observers. It is set when the signature has expired, and cleared at the start
     * of each FAQ request and when a new token arrives. Its value in onComplete decides between
     * refreshing and retrying.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(FAQContract.View view) {
        this.view = view;
    }

    @Override
    public void makeFAQCall() {
        // Without a connection, no request is made and the view gets the no-internet message with
        // progress hidden.
        if (Utility.isInternetConnectionAvailable()) {
            authenticationTokenFailed = false;
            view.displayLoadingProgressBar(true);
            networkCalls.makeFAQCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(faqNetworkApiObserver());
        }
        else {
            onNoInternetConnection();
        }
    }

    private Observer<FAQResponse> faqNetworkApiObserver() {
        return new Observer<FAQResponse>() {

            @Override
            public void onSubscribe(Disposable networkRequest) {
                compositeDisposable.add(networkRequest);
            }

            @Override
            public void onNext(FAQResponse faqResponse) {
                // Dispatches on the result string. "success" delivers the list. "error" with the
                // expired-signature message only sets the flag, leaving the refresh to onComplete.
                // Any other "error" is reported as a failure. Any other result string triggers no
                // view callback.
                if (faqResponse.getResponse().getResult().equals("success")) {
                    view.onSuccessfulResponse(faqResponse.getFAQData().getFaqArrayList());
                }
                else if (faqResponse.getResponse().getResult().equals("error")) {
                    if (faqResponse.getFAQData().getMessage() != null && faqResponse.getFAQData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    }
                    else {
                        onFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the finished request but keeps the container usable for the
                // refresh or retry that may follow.
                compositeDisposable.clear();

                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again with its unique ID to obtain a fresh registration token. The same
     * no-connection handling applies as in makeFAQCall.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        }
        else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable networkRequest) {
                compositeDisposable.add(networkRequest);
            }

            @Override
            public void onNext(RegistrationResponse loginResponse) {
                // A missing response or token is reported as a failure. The flag stays true, so
                // onComplete does not retry.
                if (loginResponse != null && loginResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(loginResponse.getDeviceRegistrationToken());
                }
                else {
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

                // The FAQ request repeats only after a new token was saved. If the server reports
                // expiry again, the same refresh cycle runs once more.
                if (!authenticationTokenFailed) {
                    retryApi();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        makeFAQCall();
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * Every exception shows the generic message except a socket timeout, which gets the
     * connection-timeout text.
     */
    @Override
    public void onException(Exception e) {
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

    /**
     * Unlike clear, dispose also cancels any request added to the container later. The null check
     * covers a view destroyed before onAttachView ran.
     */
    @Override
    public void onDetachView() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
