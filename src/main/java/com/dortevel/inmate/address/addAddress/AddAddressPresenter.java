/*
 * Drives the add-address screen by fetching country, state and city lists and saving an address
 * through NetworkCalls, running each request on a new thread and delivering results to the view on
 * the Android main thread. Each request records which call it was and its argument. When a
 * response reports an expired signature, the presenter fetches a new device token, stores it in
 * Prefs and reissues that same call. Every subscription is tracked in one CompositeDisposable that
 * onDetachView disposes. setView, start and onAttachView must run before any request, since
 * requests use the view, NetworkCalls, Prefs and the composite that those methods set.
 */
package com.dortevel.inmate.address.addAddress;

import android.util.Log;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.CityResponse;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.CountryResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.SaveAddressResponse;
import com.dortevel.inmate.bean.State;
import com.dortevel.inmate.bean.StateResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class AddAddressPresenter implements AddAddressContract.Presenter {
    private final String TAG = AddAddressPresenter.class.getSimpleName();
    private NetworkCalls networkCalls;
    private AddAddressContract.View view;
    private Prefs sharedPreference;
    /**
     * Set when a response reports an expired signature; cleared when a request starts or after a
     * refresh returns a new token.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Created in onAttachView and holds every in-flight subscription, each of which removes itself
     * in its onComplete. Once onDetachView disposes it, RxJava disposes anything later added to it
     * at once, so a new onAttachView is needed before further requests.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Which request ran last, as one of the four constants below, and read by retryApi. It starts
     * at -1, which matches no case, so a retryApi before any request does nothing.
     */
    private int apiCalled = -1;
    private final int COUNTRY_LIST_API_CALLED = 1;
    private final int STATE_LIST_API_CALLED = 2;
    private final int CITY_LIST_API_CALLED = 3;
    private final int SAVE_ADDRESS_API_CALLED = 4;
    /**
     * Arguments of the latest state and city requests, kept so retryApi can resend them after a
     * token refresh.
     */
    private String countryId, stateId;
    /**
     * Address from the latest saveAddress, kept for the same retry.
     */
    private Address address;

    @Override
    public void setView(AddAddressContract.View view) {
        this.view = view;
    }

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
    public void makeCountryCall() {
        // Recorded before the connectivity check, so even an offline attempt becomes the call that
        // retryApi would repeat.
        apiCalled = COUNTRY_LIST_API_CALLED;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The token is read from Prefs on every call, so a retry after refreshToken sends the
            // newly saved token. The progress bar shown just above stays up until a list arrives,
            // a failure is shown or an error occurs.
            networkCalls.makeCountryListCall(sharedPreference.getRegistrationToken(),
                    sharedPreference.getUserEmailId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(countryNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<CountryResponse> countryNetworkApiObserver() {
        return new Observer<CountryResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(CountryResponse countryResponse) {
                // Only the exact results "success" and "error" are handled specially, and any
                // other result string falls through to the generic failure.
                if (countryResponse.getResponse().getResult().equals("success")) {
                    onFetchingCountryList(countryResponse.getCountryList().getCountryArrayList());
                } else if (countryResponse.getResponse().getResult().equals("error")) {
                    // An expired signature only sets the flag here. No error is shown and the
                    // progress bar stays up, because onComplete then refreshes the token and the
                    // retry repeats this call.
                    if (countryResponse.getCountryList().getMessage() != null &&
                            countryResponse.getCountryList().getMessage()
                                    .equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, countryResponse.getCountryListJson().toString());
                        onFailure();
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing coming from API");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // RxJava does not call onComplete after onError, so on a transport error this
                // subscription is not deleted from the composite and no token refresh or retry
                // follows.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Only this call's own disposable is removed, so other requests still in flight
                // keep running.
                mCompositeDisposable.delete(disposable);
                // The refresh starts from onComplete rather than onNext, so the original call's
                // disposable has already been removed before the token call adds its own.
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeStateCall(String countryId) {
        // Stored so retryApi can repeat the request with the same country.
        this.countryId = countryId;
        apiCalled = STATE_LIST_API_CALLED;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Unlike the country call, this sends the country id rather than the user's email
            // alongside the token.
            networkCalls.makeStateListCall(sharedPreference.getRegistrationToken(),
                    countryId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stateNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<StateResponse> stateNetworkApiObserver() {
        return new Observer<StateResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StateResponse stateResponse) {
                // Example: a state request answered with result "error" and message "Signature has
                // expired." sets the flag. onComplete then deletes this subscription and calls
                // refreshToken. Once the new token is saved the flag is cleared, and retryApi sees
                // apiCalled equal to 2 and calls makeStateCall again with the stored countryId and
                // the new token.
                if (stateResponse.getResponse().getResult().equals("success")) {
                    onFetchingStateList(stateResponse.getStateList().getStateArrayList());
                } else if (stateResponse.getResponse().getResult().equals("error")) {
                    if (stateResponse.getStateList().getMessage() != null &&
                            stateResponse.getStateList().getMessage()
                                    .equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, stateResponse.getStateList().toString());
                        onFailure();
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing coming from API");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("devlog","error");
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Same order as the country observer: remove this subscription first, then start
                // the refresh if needed.
                mCompositeDisposable.delete(disposable);
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeCityCall(String stateId) {
        // Stored so a retry asks for the cities of the same state.
        this.stateId = stateId;
        apiCalled = CITY_LIST_API_CALLED;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeCityListCall(sharedPreference.getRegistrationToken(),
                    stateId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cityNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<CityResponse> cityNetworkApiObserver() {
        return new Observer<CityResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(CityResponse cityResponse) {
                if (cityResponse.getResponse().getResult().equals("success")) {
                    onFetchingCityList(cityResponse.getCityList().getCityArrayList());
                } else if (cityResponse.getResponse().getResult().equals("error")) {
                    // Same expired-signature handling as the country and state observers, which
                    // sets the flag and leaves the refresh to onComplete.
                    if (cityResponse.getCityList().getMessage() != null &&
                            cityResponse.getCityList().getMessage()
                                    .equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, cityResponse.getCityList().toString());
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
                mCompositeDisposable.delete(disposable);
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void saveAddress(Address address) {
        // Stored so a retry after a token refresh sends the same Address object.
        this.address = address;
        apiCalled = SAVE_ADDRESS_API_CALLED;
        authenticationTokenFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeSaveAddressCall(sharedPreference.getRegistrationToken(),
                    "",
                    address)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saveAddressNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<SaveAddressResponse> saveAddressNetworkApiObserver() {
        return new Observer<SaveAddressResponse>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SaveAddressResponse saveAddressResponse) {
                if (saveAddressResponse.getResponse().getResult().equals("success")) {
                    // Success passes no data to the view beyond this notification.
                    view.onSuccessFullResponse();
                } else if (saveAddressResponse.getResponse().getResult().equals("error")) {
                    // Here the expiry message is read from the address part of the response, the
                    // counterpart of the list message in the other observers.
                    if (saveAddressResponse.getAddressResponse().getMessage() != null &&
                            saveAddressResponse.getAddressResponse().getMessage()
                                    .equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, saveAddressResponse.getAddressResponseJson().toString());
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
                mCompositeDisposable.delete(disposable);
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void onFetchingCountryList(ArrayList<Country> countryArrayList) {
        Log.e("devlog","countrylistmessage");
        // Hides the progress bar first, then hands the list to the country spinner. A null list
        // counts as a failure, while an empty list is still passed on.
        view.displayLoadingProgressBar(false);
        if (countryArrayList != null) {
            view.addListCountrySpinner(countryArrayList);
        } else {
            Utility.showTestingMessage(
                    TAG,
                    "Country list is not coming"
            );
            onFailure();
        }
    }

    @Override
    public void onFetchingStateList(ArrayList<State> stateArrayList) {
        Log.e("devlog","statelistmessage");

        view.displayLoadingProgressBar(false);
        // Same handling as the country list: null fails, while empty reaches the state spinner.
        if (stateArrayList != null) {
            view.addListStatesSpinner(stateArrayList);
        } else {
            Utility.showTestingMessage(
                    TAG,
                    "State list is not coming"
            );
            onFailure();
        }
    }

    @Override
    public void onFetchingCityList(ArrayList<City> cities) {
        Log.e("devlog","listmessage");

        view.displayLoadingProgressBar(false);
        // Same handling again, with the city spinner as the target.
        if (cities != null) {
            view.addListCitySpinner(cities);
        } else {
            Utility.showTestingMessage(
                    TAG,
                    "City list is not coming"
            );
            onFailure();
        }
    }

    /**
     * Gets a new token by logging the device in with its unique id. If offline, it shows the
     * no-connection message and the original call is not retried.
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
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // A response with a null device token counts as a failure. The flag stays true, so
                // onComplete skips the retry and only the error from onFailure is shown.
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    // Saved to Prefs before onComplete runs, so the retried call reads the new
                    // token.
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    Utility.showTestingMessage(TAG, "Auth token is not coming.");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.delete(disposable);
                // Retries only when onNext cleared the flag after saving a token.
                if (!authenticationTokenFailed) {
                    retryApi();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Reissues the call recorded in apiCalled with the argument stored when it was first made.
        // The invoked method sets apiCalled and clears the flag again.
        switch (apiCalled) {
            case COUNTRY_LIST_API_CALLED:
                makeCountryCall();
                break;
            case STATE_LIST_API_CALLED:
                makeStateCall(countryId);
                break;
            case CITY_LIST_API_CALLED:
                makeCityCall(stateId);
                break;
            case SAVE_ADDRESS_API_CALLED:
                saveAddress(address);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        // Hides the progress bar, which is still up when this runs from refreshToken after an
        // expired response.
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Starts from the generic message and switches to the timeout message only for a
        // SocketTimeoutException. A null exception, or one without a message, still shows the
        // generic text.
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null) {
            if (e.getMessage() != null) {
                Utility.showTestingMessage(TAG, e.getMessage());
            }
            if (e instanceof SocketTimeoutException) {
                errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        // Shared by unexpected result strings, null lists and a missing refreshed token, all of
        // which show the same generic message.
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // The null check covers detaching before onAttachView ever ran. Disposing cancels every
        // subscription still held in the composite.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }
}
