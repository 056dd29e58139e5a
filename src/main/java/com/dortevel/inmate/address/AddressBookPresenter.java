/*
 * Drives the address book screen: it fetches the address list and deletes addresses through RxJava
 * network calls, passes results to the attached view, and hands a tapped address to registered
 * observers. Callers must run setView, onAttachView and start before any request, because those
 * set the view, the disposable container and the network and preference helpers. Each request
 * records itself in apiCalled. When the server answers with an expired signature, the flag
 * authenticationTokenFailed makes onComplete fetch a new device token and then replay the recorded
 * request through retryApi.
 */
package com.dortevel.inmate.address;

import com.google.gson.Gson;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.AddressListResponse;
import com.dortevel.inmate.bean.DeleteAddressResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.AddressObserver;
import com.dortevel.inmate.listener.AddressSubscriber;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class AddressBookPresenter implements AddressBookContract.Presenter, AddressSubscriber {

    private final String TAG = AddressBookPresenter.class.getSimpleName();
    private NetworkCalls networkCalls;
    private CompositeDisposable mCompositeDisposable;
    private AddressBookContract.View view;
    /**
     * Shared instance handed out by getInstance; the public constructor still allows separate
     * instances.
     */
    private static AddressBookPresenter addressBookPresenter;
    /**
     * Set by a response observer when the server reports an expired signature, read in that
     * observer's onComplete to start refreshToken, and reset by the refresh observer.
     */
    private boolean authenticationTokenFailed = false;
    private Prefs sharedPreference;
    /**
     * Last request started, one of the two constants below; the initial -1 matches neither, so
     * retryApi does nothing before a first request.
     */
    private int apiCalled = -1;
    //For API which need authentication token on first try;
    private String addressId;
    private final int ADDRESS_LIST_API_CALLED = 1, DELETE_ADDRESS_API_CALLED = 2;
    /**
     * Created on the first registerObserver call, so it stays null, and item clicks are ignored,
     * until an observer registers.
     */
    private List<AddressObserver> addressObserverList;

    public AddressBookPresenter() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same one afterwards.
     */
    public static AddressBookPresenter getInstance() {
        if (addressBookPresenter == null) {
            addressBookPresenter = new AddressBookPresenter();
        }
        return addressBookPresenter;
    }

    @Override
    public void setView(AddressBookContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {
        // Each attach gets a fresh container, because onDetachView disposes the old one and a
        // disposed CompositeDisposable disposes anything added to it right away.
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void getAddressList() {
        // Recorded first so that a token refresh set off by this call replays the list fetch.
        apiCalled = ADDRESS_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.getAddressListCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getAddressNetworkApiObserver());
        } else {
            // Offline, the list screen switches to its no-connection layout instead of showing the
            // error message that makeDeleteAddressCall shows.
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<AddressListResponse> getAddressNetworkApiObserver() {
        return new Observer<AddressListResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(AddressListResponse response) {
                // Three outcomes: success hands the list on; an error whose message is the
                // expired-signature text only raises the flag and leaves the retry to onComplete;
                // any other error or result reports a failure.
                if (response.getResponse().getResult().equals("success")) {
                    onFetchingAddressList(response.getAddressList().getAddressArrayList());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getAddressList().getMessage() != null && response.getAddressList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, response.getAddressListJson().toString());
                        onFailure();
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing coming from API");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes every subscription in the shared container, not just this one.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeDeleteAddressCall(String addressId) {
        apiCalled = DELETE_ADDRESS_API_CALLED;
        // Stored so retryApi can repeat this delete with the same id after a token refresh.
        this.addressId = addressId;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.deletedAddress(sharedPreference.getRegistrationToken(), addressId, sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deleteAddressNetworkApiObserver());
        } else
            onNoInternetConnection();
    }

    private Observer<DeleteAddressResponse> deleteAddressNetworkApiObserver() {
        return new Observer<DeleteAddressResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(DeleteAddressResponse response) {
                if (response.getResponse().getResult().equals("success")) {
                    view.addressDeletedSuccessfully(response.getAddressResponse().getMessage());
                } else if (response.getResponse().getResult().equals("error")) {
                    Utility.showTestingMessage(TAG, response.getAddressResponseJson().toString());
                    if (response.getAddressResponse().getMessage() != null && response.getAddressResponse().getMessage().equals("Signature has expired."))
                        authenticationTokenFailed = true;
                    else
                        onFailure();
                } else {
                    Utility.showTestingMessage(TAG, "Nothing coming from API");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // After a delete that did not hit an expired signature, the list is fetched again,
                // even after an error result already reported through onFailure, so the view shows
                // the server's current list.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                } else {
                    getAddressList();
                }
            }
        };
    }

    /**
     * Requests a new device token by logging in with the device's unique id. It shows no progress
     * bar of its own, so the bar started by the original request stays up until the retry or an
     * error hides it.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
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
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse response) {
                // The flag is cleared here when a token arrives. Without one, onComplete() skips
                // the retry and then clears the flag, so there is no refresh loop.
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(response.getDeviceRegistrationToken());
                } else {
                    Utility.showTestingMessage(TAG, "Auth token is not coming");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared here as well, so a later successful response does not start another
                // refresh.
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.clear();
                // A token arrived only if onNext cleared the flag, so its state here decides
                // between replaying the recorded request and dropping it.
                if (!authenticationTokenFailed) {
                    retryApi();
                } else {
                    authenticationTokenFailed = false;
                }
            }
        };
    }

    @Override
    public void onFetchingAddressList(ArrayList<Address> list) {
        view.displayLoadingProgressBar(false);
        // A success result without a list is treated as a failure, after the bar has already been
        // hidden.
        if (list != null) {
            view.addAddressList(list);
        } else
            onFailure();
    }

    @Override
    public void retryApi() {
        // Example: a delete of id "7" that met an expired signature left apiCalled at 2 and
        // addressId at "7", so this reissues that delete, and its onComplete then reloads the
        // list.
        switch (apiCalled) {
            case ADDRESS_LIST_API_CALLED:
                getAddressList();
                break;
            case DELETE_ADDRESS_API_CALLED:
                makeDeleteAddressCall(addressId);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Starts from the generic message; only a SocketTimeoutException switches it to the
        // timeout text, and a null exception still shows the generic one.
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null) {
            if (e.getMessage() != null) {
                Utility.showTestingMessage(TAG, e.getMessage());
            } else {
                Utility.showTestingMessage(TAG, "api exception");
            }
            if (e instanceof SocketTimeoutException) {
                errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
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
        if (mCompositeDisposable != null) {
            // Until the next onAttachView, any request made after this has its subscription
            // disposed as soon as it subscribes, so no result reaches the view.
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void sendAddressOnItemClick(Address address) {
        if (addressObserverList != null) {
            for (AddressObserver observer : addressObserverList) {
                // The address JSON is written to preferences once per registered observer, so
                // nothing is saved when no observer is registered.
                Prefs.getInstance().saveAddressString(new Gson().toJson(address));
                observer.onFetchingAddress(address);
            }
        }
    }

    @Override
    public void registerObserver(AddressObserver addressObserver) {
        if (addressObserverList == null) {
            addressObserverList = new ArrayList<>();
        }
        // Duplicates are not checked, so an observer registered twice is notified twice per click.
        addressObserverList.add(addressObserver);
    }

    @Override
    public void unregisterObserver(AddressObserver addressObserver) {
        // List.remove drops only the first matching entry.
        if (addressObserverList != null)
            addressObserverList.remove(addressObserver);
    }

}
