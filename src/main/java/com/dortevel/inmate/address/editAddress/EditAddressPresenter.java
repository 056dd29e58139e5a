/*
 * Drives the edit-address screen over the network. Each make call records which request ran,
 * checks connectivity, shows the progress bar and subscribes an observer; the call runs on a new
 * thread and results arrive on the Android main thread. Each observer sorts the response by its
 * result string into list delivery, an expired token or a generic failure, and its onComplete
 * clears the shared CompositeDisposable. On an expired signature, authenticationTokenFailed
 * triggers a device login for a new token, and then retryApi repeats the request named in
 * apiCalled. setView, start and onAttachView must all run before any call, because they supply the
 * view, network client, preferences and disposable container.
 */
package com.dortevel.inmate.address.editAddress;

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

public class EditAddressPresenter implements EditAddressContract.Presenter {
    private final String TAG = EditAddressPresenter.class.getSimpleName();
    /**
     * Any observer sets this when the server reports an expired signature. Each onComplete reads
     * it to choose between refreshing the token and carrying on, and the refresh flow clears it.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Holds the subscriptions of calls in flight. It is created in onAttachView, so a call made
     * before that fails in onSubscribe. Clearing it in any onComplete also disposes other calls
     * still running.
     */
    private CompositeDisposable mCompositeDisposable;
    private Prefs sharedPreference;
    private NetworkCalls networkCalls;
    private EditAddressContract.View view;
    /**
     * While false, a completed country fetch chains into a state fetch, and a completed state
     * fetch chains into a city fetch.
     */
    private boolean isValuesSet;
    /**
     * These ids feed the chained fetches and retryApi. They are set by setCountryAndStateId and
     * overwritten by each makeStateCall or makeCityCall.
     */
    private String countryId, stateId;
    /**
     * Kept so retryApi can resend the last save after a token refresh.
     */
    private Address address;
    /**
     * Tag of the last request started, or -1 until one is; retryApi switches on it.
     */
    private int apiCalled = -1;
    private final int COUNTRY_LIST_API_CALLED = 1;
    private final int STATE_LIST_API_CALLED = 2;
    private final int CITY_LIST_API_CALLED = 3;
    private final int SAVE_ADDRESS_API_CALLED = 4;

    /**
     * Takes no arguments; its collaborators arrive later through setView, start and onAttachView.
     */
    public EditAddressPresenter() {
    }

    @Override
    public void setView(EditAddressContract.View userView) {
        this.view = userView;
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
    public void setCountryAndStateId(String countryId, String stateId) {
        this.countryId = countryId;
        this.stateId = stateId;
    }

    @Override
    public void makeCountryCall() {
        // The tag is recorded before the connectivity check, so even an offline attempt becomes
        // the request that retryApi repeats.
        apiCalled = COUNTRY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Token and e-mail are read from preferences at call time, so a call repeated after
            // refreshToken uses the newly saved token.
            networkCalls.makeCountryListCall(sharedPreference.getRegistrationToken(), sharedPreference.getUserEmailId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(countryNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<CountryResponse> countryNetworkApiObserver() {
        return new Observer<CountryResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that onDetachView can stop the call if the view goes away.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(CountryResponse countryNetworkApi) {
                // The result is compared as a plain string. On success the list goes to
                // onFetchingCountryList, which also hides the progress bar.
                if (countryNetworkApi.getResponse().getResult().equals("success")) {
                    onFetchingCountryList(countryNetworkApi.getCountryList().getCountryArrayList());
                } else if (countryNetworkApi.getResponse().getResult().equals("error")) {
                    // An expired signature only sets the flag. The progress bar stays on until the
                    // repeated call finishes or a failure hides it.
                    if (countryNetworkApi.getCountryList().getMessage() != null && countryNetworkApi.getCountryList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, countryNetworkApi.getCountryListJson().toString());
                        onFailure();
                    }
                } else {
                    Utility.showTestingMessage(TAG, "Nothing coming from API");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // onException hides the bar and shows a message. onComplete does not run after an
                // error, so no chaining or token refresh follows.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes every subscription in the container, not only this one.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    // The refresh runs after the container is cleared, so its own subscription is
                    // added to an empty container.
                    refreshToken();
                }
                // With values not yet set, the country fetch chains into the state fetch, which
                // then chains into the city fetch, so all three spinners are loaded from the ids
                // given in setCountryAndStateId. The chain runs even after a failed response, and
                // after an expired one it waits for the retried country call.
                if (!isValuesSet && !authenticationTokenFailed)
                    makeStateCall(countryId);
            }
        };
    }

    @Override
    public void makeStateCall(String countryId) {
        // Stored so that retryApi resends the state request with this same country.
        this.countryId = countryId;
        apiCalled = STATE_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeStateListCall(sharedPreference.getRegistrationToken(), countryId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stateNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<StateResponse> stateNetworkApiObserver() {
        return new Observer<StateResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(StateResponse stateNetworkApi) {
                if (stateNetworkApi.getResponse().getResult().equals("success")) {
                    // Same three-way split as the country observer: success, expired signature, or
                    // generic failure.
                    onFetchingStateList(stateNetworkApi.getStateList().getStateArrayList());
                } else if (stateNetworkApi.getResponse().getResult().equals("error")) {
                    if (stateNetworkApi.getStateList().getMessage() != null && stateNetworkApi.getStateList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, stateNetworkApi.getStateList().toString());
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
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
                // Same chaining rule as the country step. The city fetch uses the stateId from
                // setCountryAndStateId or from the last makeCityCall.
                if (!isValuesSet && !authenticationTokenFailed)
                    makeCityCall(stateId);
            }
        };
    }

    @Override
    public void makeCityCall(String stateId) {
        // Stored so that retryApi resends the city request with this same state.
        this.stateId = stateId;
        apiCalled = CITY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeCityListCall(sharedPreference.getRegistrationToken(), stateId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cityNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<CityResponse> cityNetworkApiObserver() {
        return new Observer<CityResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(CityResponse cityNetworkApi) {
                if (cityNetworkApi.getResponse().getResult().equals("success")) {
                    // Hands the list to onFetchingCityList, which hides the bar and fills the city
                    // spinner.
                    onFetchingCityList(cityNetworkApi.getCityList().getCityArrayList());
                } else if (cityNetworkApi.getResponse().getResult().equals("error")) {
                    if (cityNetworkApi.getCityList().getMessage() != null && cityNetworkApi.getCityList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, cityNetworkApi.getCityList().toString());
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
                mCompositeDisposable.clear();
                // City is the end of the chain, so only a token refresh can follow here.
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeUpdateAddressCall(Address address) {
        // Stored before the connectivity check, so an offline attempt can still be resent by
        // retryApi.
        this.address = address;
        apiCalled = SAVE_ADDRESS_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The address id is passed alongside the whole address object.
            networkCalls.makeSaveAddressCall(sharedPreference.getRegistrationToken(), address.getAddressId(),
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
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SaveAddressResponse responseResponse) {
                if (responseResponse.getResponse().getResult().equals("success")) {
                    // On this path the presenter itself does not hide the progress bar; it only
                    // notifies the view.
                    view.onSuccessFullResponse();
                } else if (responseResponse.getResponse().getResult().equals("error")) {
                    if (responseResponse.getAddressResponse().getMessage() != null && responseResponse.getAddressResponse().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        Utility.showTestingMessage(TAG, responseResponse.getAddressResponseJson().toString());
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
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Logs the device in again with its unique id to get a fresh token. When offline, the error is
     * shown and authenticationTokenFailed stays set.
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
            public void onNext(RegistrationResponse registrationNetworkApi) {
                // Only a non-null token clears the failure flag here. Otherwise a generic error is
                // shown, and onComplete skips the retry and then clears the flag.
                if (registrationNetworkApi != null && registrationNetworkApi.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    // The saved token is read by the repeated call that onComplete starts.
                    sharedPreference.saveRegistrationToken(registrationNetworkApi.getDeviceRegistrationToken());
                } else {
                    Utility.showTestingMessage(TAG, "Auth token is not coming.");
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared here because onComplete does not run after onError, so nothing else
                // would reset the flag or retry.
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                mCompositeDisposable.clear();
                // A cleared flag means a token was saved. The request named by apiCalled then
                // starts again with a new subscription.
                if (!authenticationTokenFailed) {
                    retryApi();
                } else {
                    authenticationTokenFailed = false;
                }
            }
        };
    }

    @Override
    public void onFetchingCountryList(ArrayList<Country> countryList) {
        // The bar is hidden before the null check, so it is off either way. A null list shows the
        // generic error, and an empty list is passed to the spinner as it is.
        view.displayLoadingProgressBar(false);
        if (countryList != null) {
            view.addListCountrySpinner(countryList);
        } else {
            Utility.showTestingMessage(TAG, "Country list is not coming");
            onFailure();
        }
    }

    @Override
    public void onFetchingStateList(ArrayList<State> stateList) {
        // Same handling as the country list: hide the bar, then fill the spinner or report a null
        // list.
        view.displayLoadingProgressBar(false);
        if (stateList != null) {
            view.addListStatesSpinner(stateList);
        } else {
            Utility.showTestingMessage(TAG, "State list is not coming");
            onFailure();
        }
    }

    @Override
    public void onFetchingCityList(ArrayList<City> cityList) {
        // Same handling as the country list, for the city spinner.
        view.displayLoadingProgressBar(false);
        if (cityList != null) {
            view.addListCitySpinner(cityList);
        } else {
            Utility.showTestingMessage(TAG, "City list is not coming");
            onFailure();
        }
    }

    @Override
    public void valuesSet(boolean isValuesSet) {
        // Only the country and state onComplete handlers read this. Setting it to true stops those
        // fetches from chaining further.
        this.isValuesSet = isValuesSet;
    }

    // Repeats the most recent API call, e.g. once the token has been refreshed.
    @Override
    public void retryApi() {
        // With apiCalled still at -1 no case matches, so nothing is repeated before the first
        // call.
        switch (apiCalled) {
            case COUNTRY_LIST_API_CALLED:
                makeCountryCall();
                break;
            case STATE_LIST_API_CALLED:
                // Uses the stored ids. Repeating a state call while isValuesSet is false also
                // chains into a new city call.
                makeStateCall(countryId);
                break;
            case CITY_LIST_API_CALLED:
                makeCityCall(stateId);
                break;
            case SAVE_ADDRESS_API_CALLED:
                makeUpdateAddressCall(address);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        // Offline, no request is made; the progress bar is hidden and the message comes from the
        // app's string resources.
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        String apiError = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // Only a SocketTimeoutException gets the timeout message. A null or any other exception
        // falls back to the generic text.
        if (exception != null && exception instanceof SocketTimeoutException) {
            apiError = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(apiError);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        // Used for non-success results, null lists and a missing refreshed token; it always shows
        // the same generic message.
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Disposing stops every tracked call. A disposed CompositeDisposable also disposes
        // anything added to it later, so calls made after detach are cut off until onAttachView
        // creates a new container.
        if (mCompositeDisposable != null) mCompositeDisposable.dispose();
    }

}
