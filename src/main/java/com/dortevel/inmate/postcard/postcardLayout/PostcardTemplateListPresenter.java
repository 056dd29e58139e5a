/*
 * Requests the postcard template list through RxJava, running the call on a new thread and
 * delivering results on the main thread to the attached view. start, onAttachView and setView must
 * run before makePostCardTemplateListCall, because they set up the network client, preferences,
 * disposable container and view that the call uses without checks. If an error reply says
 * "Signature has expired.", the presenter logs the device in again when the stream completes. It
 * then saves the new token and repeats the list request. Other outcomes either deliver the data or
 * show an error message on the view.
 */
package com.dortevel.inmate.postcard.postcardLayout;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.PostcardLayoutsResponse;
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

public class PostcardTemplateListPresenter implements PostcardTemplateListContract.Presenter {
    private PostcardTemplateListContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreference;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Shared by both observers. It is set when the signature has expired and cleared once a new
     * token arrives, and it decides in onComplete whether to refresh or retry.
     */
    private boolean authenticationTokenFailed = false;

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
    public void setView(PostcardTemplateListContract.View view) {
        this.view = view;
    }

    @Override
    public void makePostCardTemplateListCall() {
        // Reset so that an expiry from an earlier attempt cannot trigger another refresh.
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makePostCardTemplateListCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(templateListNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }


    private Observer<PostcardLayoutsResponse> templateListNetworkApiObserver() {
        return new Observer<PostcardLayoutsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(PostcardLayoutsResponse dataObject) {
                // "success" passes the data to the view. An "error" with the expiry message defers
                // to onComplete, and any other result is treated as a failure.
                if (dataObject.getResponse().getResult().equals("success")) {
                    view.onFetchingTemplateData(dataObject.getPostcardLayoutsData());
                } else if (dataObject.getResponse().getResult().equals("error")) {
                    if (dataObject.getPostcardLayoutsData().getMessage().equals("Signature has expired.")) {
                        // No error is shown and the progress bar stays on while the token is
                        // refreshed.
                        authenticationTokenFailed = true;
                    } else {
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
                // Drops the finished subscription before a possible refresh adds a new one.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(refreshTokenNetworkApiObserver());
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
            public void onNext(RegistrationResponse dataObject) {
                // A missing response or token leaves the flag set, so onComplete skips the retry.
                if (dataObject == null || dataObject.getDeviceRegistrationToken() == null) {
                    onFailure();
                } else {
                    // Clearing the flag lets onComplete repeat the list request with the token
                    // saved on the next line.
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(dataObject.getDeviceRegistrationToken());
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                if (!authenticationTokenFailed) {
                    // For example: the signature expires, a new token is saved, and then the list
                    // request runs again with that token.
                    retryApi();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        makePostCardTemplateListCall();
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String errorText = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        // A timeout gets its own message; every other exception gets the generic one.
        if (exception != null && exception instanceof SocketTimeoutException) {
            errorText = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }

        view.showApiErrorMessage(errorText);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        if (mCompositeDisposable != null) {
            // A disposed container disposes anything added later, so onAttachView must run again
            // before the next request.
            mCompositeDisposable.dispose();
        }
    }
}
