/*
 * Fetches pages of books and magazines over the network and reports results to the attached view.
 * Each call stores its offset and query, checks connectivity, shows the progress bar, subscribes
 * on a new thread and delivers results on the main thread. An error response with the message
 * "Signature has expired." sets a flag; when that stream completes, a device login fetches a new
 * registration token, saves it and repeats the same request. start must run before any call,
 * because it creates the network client and prefs; onAttachView creates the disposable container,
 * and setView must be called before any callback fires.
 */
package com.dortevel.inmate.bookandmagazines;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.BooksAndMagazinesResponse;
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

public class BooksAndMagazinesPresenter implements BooksAndMagazinesContract.Presenter {

    private BooksAndMagazinesContract.View view;
    private Prefs sharedPreference;
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    /**
     * Offset and query of the most recent request, kept so retryApi and the retry after a token
     * refresh can repeat it.
     */
    private int index;
    private String searchText;
    /**
     * Set in onNext and read in onComplete, so the token refresh starts only after the failed
     * stream has finished.
     */
    private boolean authenticationTokenFailed = false;

    @Override
    public void setView(BooksAndMagazinesContract.View view) {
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

    @Override
    public void makeBooksAndMagazinesCall(int index, String searchText) {
        this.index = index;
        this.searchText = searchText;
        // Without a connection no request is made, and the view gets a retry message instead.
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeBooksAndMagazinesCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), String.valueOf(index), searchText)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(booksAndMagazinesNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Observer for the books and magazines response
     */
    private Observer<BooksAndMagazinesResponse> booksAndMagazinesNetworkApiObserver() {
        return new Observer<BooksAndMagazinesResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(BooksAndMagazinesResponse booksAndMagazinesResponse) {
                // Only "success" and "error" results are handled; any other result calls nothing
                // on the view.
                if (booksAndMagazinesResponse.getResponse().getResult().equals("success")) {
                    view.onSuccess(booksAndMagazinesResponse.getBooksAndMagazinesData());
                } else if (booksAndMagazinesResponse.getResponse().getResult().equals("error")) {
                    // An expired signature is not shown as an error because the refresh follows in
                    // onComplete; any other error message, including a null one, goes to
                    // onFailure.
                    if (booksAndMagazinesResponse.getBooksAndMagazinesData().getMessage() != null && booksAndMagazinesResponse.getBooksAndMagazinesData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // The Throwable is cast to Exception; onException shows the timeout text for
                // SocketTimeoutException and the generic text otherwise.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Deleting drops only this finished subscription while keeping the container
                // usable for later calls, unlike dispose.
                compositeDisposable.delete(disposable);
                // The flag is cleared before refreshing, so a later expired response can set it
                // again.
                if (authenticationTokenFailed) {
                    authenticationTokenFailed = false;
                    refreshToken();
                }
            }
        };
    }

    /**
     * refresh token call
     */
    private void refreshToken() {
        // Logs the device in again by its unique id to obtain a new registration token.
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
     * Observer for the refresh token response
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // This subscription is added to the container but not deleted when it completes,
                // so only onDetachView releases it.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A null response or token counts as a failure; otherwise the token is saved
                // first, so the repeated call reads the new value from prefs.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    // retry the books and magazines call with the new token
                    makeBooksAndMagazinesCall(index, searchText);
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

            }
        };
    }

    @Override
    public void retryApi() {
        // Repeats the last request exactly; for example, a failed page at offset 20 with query "x"
        // is requested again at 20 with "x".
        makeBooksAndMagazinesCall(index, searchText);
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Starts with the generic message and switches to the timeout text only for
        // SocketTimeoutException; the progress bar is hidden in both cases.
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (null != e && e instanceof SocketTimeoutException) {
            message = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(message);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Disposing ends every tracked subscription, and a disposed container immediately disposes
        // anything added later, so onAttachView must run again before new calls can deliver
        // results.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }
}
