/*
 * Shared presenter that fetches letter background images for the view and passes page-editing
 * events on to registered observers. The expected call order is start, which creates NetworkCalls
 * and Prefs, then onAttachView, which creates the disposable container, then setView, and only
 * then makeBackgroundApiCall. A successful fetch goes to the view. An expired-signature reply sets
 * authenticationFailed, and when that stream completes, a new device token is requested, saved to
 * Prefs, and the fetch is run again. Failures hide the progress bar and show an error message.
 */
package com.dortevel.inmate.letter.letterEdit;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.LetterBackgroundImagesResponse;
import com.dortevel.inmate.bean.LetterTemplateData;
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

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class LetterEditPresenter implements LetterEditContract.Presenter, Constant, LetterEditContract.EditLetterSubscriber {

    private final String TAG = LetterEditActivity.class.getSimpleName();
    /**
     * Created on the first getInstance call and held statically, so its observer list and view
     * stay in place across screens. The constructor is public, so separate instances are also
     * possible.
     */
    private static LetterEditPresenter letterEditPresenter;
    private NetworkCalls networkCalls;
    private LetterEditContract.View view;
    private Prefs sharedPreference;
    /**
     * Carries the auth outcome from onNext to onComplete of the same request, and then into the
     * token refresh.
     */
    private boolean authenticationFailed = false;
    private int apiCalled = -1;
    private final int BACKGROUND_TEMPLATES_API = 0;
    private CompositeDisposable compositeDisposable;
    private ArrayList<LetterEditContract.EditLetterObserver> editLetterObserversList;

    public LetterEditPresenter() {
    }

    public static LetterEditPresenter getInstance() {
        if (letterEditPresenter == null) {
            letterEditPresenter = new LetterEditPresenter();
        }
        return letterEditPresenter;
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

    @Override
    public void setView(LetterEditContract.View view) {
        this.view = view;
    }

    @Override
    public void makeBackgroundApiCall() {
        // The progress bar is shown here. The error paths (onNoInternetConnection, onException,
        // onFailure) each hide it again.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new thread, and results come back on the Android main thread,
            // so the view callbacks run on the UI thread.
            networkCalls.makeLetterBackgroundApiCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID()).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(backgroundNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }

    }

    private Observer<LetterBackgroundImagesResponse> backgroundNetworkApiObserver() {
        return new Observer<LetterBackgroundImagesResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(LetterBackgroundImagesResponse letterBackgroundImagesResponse) {
                // Success means the result string equals "success". The images list is then handed
                // to the view and the auth flag is cleared.
                if (letterBackgroundImagesResponse != null && letterBackgroundImagesResponse.getResponse().getResult().equals("success")) {
                    authenticationFailed = false;
                    view.onFetchingBackgroundImages(letterBackgroundImagesResponse.getLetterBackgroundImagesData().getLetterBackgroundImageArrayList());
                } else if (letterBackgroundImagesResponse.getLetterBackgroundImagesData().getMessage() != null && letterBackgroundImagesResponse.getLetterBackgroundImagesData().getMessage().equals("Signature has expired.")) {
                    authenticationFailed = true;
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
                // clear() disposes the tracked subscriptions but keeps the container usable,
                // unlike dispose() in onDetachView. This lets the refresh and retry subscriptions
                // be added afterwards.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }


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
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // Only a non-null token counts as success. It is saved to Prefs, which is where
                // makeBackgroundApiCall reads it on the retry.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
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
                compositeDisposable.clear();
                // If the refresh reply had no token, the flag stays true and onFailure has already
                // shown an error, so no retry is made.
                if (!authenticationFailed) {
                    retryApi();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // A retry repeats the full fetch, including the internet check and the progress bar.
        makeBackgroundApiCall();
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

        // A socket timeout gets its own message. Every other exception shows the generic error.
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
        if (compositeDisposable != null) {
            // Once disposed, the container disposes anything added to it straight away. A new
            // fetch therefore needs onAttachView to create a fresh one first.
            compositeDisposable.dispose();
        }
    }

    @Override
    public void registerSubscriber(LetterEditContract.EditLetterObserver editLetterObserver) {
        // The list is created on first registration. Duplicates are allowed, so an observer
        // registered twice gets every event twice. unregisterSubscriber removes only one copy.
        if (editLetterObserversList == null) {
            editLetterObserversList = new ArrayList<>();
        }

        editLetterObserversList.add(editLetterObserver);
    }

    @Override
    public void unregisterSubscriber(LetterEditContract.EditLetterObserver editLetterObserver) {
        if (editLetterObserversList != null) {
            editLetterObserversList.remove(editLetterObserver);
        }
    }

    @Override
    public void onAddingSecondaryTypePageComplete(LetterTemplateData letterTemplateData) {
        if (editLetterObserversList != null) {
            // Observers are called in registration order, straight from the list, so a callback
            // must not register or unregister observers while the loop is running.
            for (LetterEditContract.EditLetterObserver editLetterObserver : editLetterObserversList) {
                editLetterObserver.onNewLetterPageAdded(letterTemplateData);
            }
        }
    }

    @Override
    public void onCompletingPageEditing(int index, LetterTemplateData letterTemplateData) {
        // Passes the same index and data on unchanged to each observer, in registration order.
        if (editLetterObserversList != null) {
            for (LetterEditContract.EditLetterObserver editLetterObserver : editLetterObserversList) {
                editLetterObserver.onCompletingPageEditing(index, letterTemplateData);
            }
        }
    }
}
