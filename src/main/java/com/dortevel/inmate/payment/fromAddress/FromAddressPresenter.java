/*
 * Loads the user's profile and the country, state and city lists for an address form, and saves an
 * address to a profile. Each call runs on a new thread, reports back on the main thread, and
 * passes its result to the attached view. A reply whose error message is "Signature has expired."
 * sets a shared flag. That observer's onComplete then asks for a new device token, and once the
 * token is saved, retryApi repeats the request recorded in apiCalled with its stored arguments.
 * One instance is shared, so start, onAttachView and setView must all run before any call.
 */
package com.dortevel.inmate.payment.fromAddress;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.CityResponse;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.CountryResponse;
import com.dortevel.inmate.bean.ProfileResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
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

public class FromAddressPresenter implements FromAddressContract.Presenter {

    private FromAddressContract.View view;
    private CompositeDisposable mCompositeDisposable;
    private NetworkCalls networkCalls;
    /**
     * Created lazily by getInstance and never replaced, so it outlives any one view and keeps the
     * last request's arguments across screen recreation.
     */
    private static FromAddressPresenter fromAddressPresenter;
    /**
     * Set by any observer whose reply carries the expired-signature message. That observer's
     * onComplete reads it to start a refresh, which clears it; only a returned token leads to a
     * retry.
     */
    private boolean authenticationTokenFailed = false;
    private Prefs sharedPreference;
    /**
     * Code of the most recent request, one of the constants below. It stays -1 until the first
     * call, and retryApi has no case for that value.
     */
    private int apiCalled = -1;
    /**
     * Arguments of the last state, city and save requests, kept so retryApi can repeat them
     * unchanged after a token refresh.
     */
    private String countryId,stateId,profileId;
    private Address address;

    private final int COUNTRY_LIST_API_CALLED = 1;
    private final int STATE_LIST_API_CALLED = 2;
    private final int CITY_LIST_API_CALLED = 3;
    private final int SAVE_TO_PROFILE_API_CALLED = 4;
    private final int PROFILE_DATA_CALL = 5;

    public static FromAddressPresenter getInstance(){
        if (fromAddressPresenter == null){
            fromAddressPresenter = new FromAddressPresenter();
        }
        return fromAddressPresenter;
    }

    @Override
    public void setView(FromAddressContract.View view) {
        this.view = view;
    }


    /**
     * Must run before any make…Call method, because networkCalls and sharedPreference stay null
     * until this point.
     */
    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    /**
     * Each attach gets a fresh container, because a container disposed in onDetachView cannot be
     * reused: RxJava immediately disposes anything later added to it.
     */
    @Override
    public void onAttachView() {
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void makeGetProfileDataCall() {
        apiCalled = PROFILE_DATA_CALL;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(Boolean.TRUE);
            networkCalls.viewProfileCall(sharedPreference.getRegistrationToken(),sharedPreference.getUUID())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profileNetworkApiObserver());
        }else {
            onNoInternetConnection();
        }
    }

    private Observer<ProfileResponse> profileNetworkApiObserver() {
        return new Observer<ProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(ProfileResponse profileResponse) {
                // Replies are sorted by their result text. "success" passes the profile to the
                // view. "error" with the expired-signature message only sets the flag. Any other
                // error, or any other result, reports a generic failure.
                if (profileResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingProfileData(profileResponse.getProfileData().getProfile());
                } else if(profileResponse.getResponse().getResult().equals("error")){
                    if (profileResponse.getProfileData().getMessage() != null &&
                            profileResponse.getProfileData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Clearing disposes the finished subscription. Then either the token is refreshed,
                // or the country list is requested, even after a failed reply. After onError this
                // method is not called, so nothing follows.
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }else {
                    makeCountryCall();
                }
            }
        };
    }


    @Override
    public void makeCountryCall() {
        // apiCalled is set before the connection check, so it names this request even when the
        // device is offline and nothing is sent.
        apiCalled = COUNTRY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(Boolean.TRUE);
            networkCalls.makeCountryListCall(sharedPreference.getRegistrationToken(),sharedPreference.getUserEmailId())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(countryNetworkApiObserver());
        }else {
            onNoInternetConnection();
        }
    }

    private Observer<CountryResponse> countryNetworkApiObserver() {
        return new Observer<CountryResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(CountryResponse countryResponse) {
                // Same sorting as the profile observer, except that success goes through
                // onFetchingCountryList, which hides the progress bar and rejects a null list.
                if (countryResponse.getResponse().getResult().equals("success")) {
                    onFetchingCountryList(countryResponse.getCountryList().getCountryArrayList());
                } else if(countryResponse.getResponse().getResult().equals("error")){
                    if (countryResponse.getCountryList().getMessage() != null &&
                            countryResponse.getCountryList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            // Unlike the profile observer, nothing is chained after success; the view chooses the
            // next lookup.
            @Override
            public void onComplete() {
                mCompositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeStateCall(String countryId) {
        // The country id is stored before the connection check, so a retry after a token refresh
        // asks for states of the same country.
        this.countryId = countryId;
        apiCalled = STATE_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(Boolean.TRUE);
            networkCalls.makeStateListCall(sharedPreference.getRegistrationToken(),countryId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stateNetworkApiObserver());
        }else {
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
            public void onNext(StateResponse stateResponse) {
                // States follow the same three-way sorting; only the message checked for expiry
                // comes from the state list object.
                if (stateResponse.getResponse().getResult().equals("success")) {
                    onFetchingStateList(stateResponse.getStateList().getStateArrayList());
                } else if(stateResponse.getResponse().getResult().equals("error")){
                    if (stateResponse.getStateList().getMessage() != null &&
                            stateResponse.getStateList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                }else {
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

    @Override
    public void makeCityCall(String stateId) {
        // The state id is stored so a retried city lookup uses the same state.
        this.stateId = stateId;
        apiCalled = CITY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(Boolean.TRUE);
            networkCalls.makeCityListCall(sharedPreference.getRegistrationToken(),stateId)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cityNetworkApiObserver());
        }else {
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
            public void onNext(CityResponse cityResponse) {
                // On success, onFetchingCityList hides the progress bar and either fills the city
                // spinner or reports a failure for a null list.
                if (cityResponse.getResponse().getResult().equals("success")) {
                    onFetchingCityList(cityResponse.getCityList().getCityArrayList());
                } else if(cityResponse.getResponse().getResult().equals("error")){
                    if (cityResponse.getCityList().getMessage() != null &&
                            cityResponse.getCityList().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                }else {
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

    @Override
    public void makeSaveToProfileCall(String profileId, Address address) {
        // Both arguments are kept for retryApi. The address is held by reference, so a retried
        // save sends that same object as it is at retry time.
        this.profileId = profileId;
        this.address = address;
        apiCalled = SAVE_TO_PROFILE_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(Boolean.TRUE);
            networkCalls.makeSaveToProfileCall(sharedPreference.getRegistrationToken(),
                    profileId,sharedPreference.getUUID(),
                    address)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saveToProfileNetworkApiObserver());
        }else {
            onNoInternetConnection();
        }
    }

    private Observer<ProfileResponse> saveToProfileNetworkApiObserver() {
        return new Observer<ProfileResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(ProfileResponse profileResponse) {
                // A successful save only notifies the view; no further request is chained.
                if (profileResponse.getResponse().getResult().equals("success")) {
                    view.onSuccessFullResponse();
                } else if(profileResponse.getResponse().getResult().equals("error")){
                    if (profileResponse.getProfileData().getMessage() != null &&
                            profileResponse.getProfileData().getMessage().equals("Signature has expired.")) {
                        authenticationTokenFailed = true;
                    } else {
                        onFailure();
                    }
                }else {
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

    @Override
    public void onFetchingCountryList(ArrayList<Country> countryList) {
        view.displayLoadingProgressBar(Boolean.FALSE);
        if (countryList != null) {
            view.addListCountrySpinner(countryList);
        }else {
            onFailure();
        }
    }

    @Override
    public void onFetchingStateList(ArrayList<State> stateList) {
        view.displayLoadingProgressBar(Boolean.FALSE);
        if (stateList != null) {
            view.addListStatesSpinner(stateList);
        }else {
            onFailure();
        }
    }

    @Override
    public void onFetchingCityList(ArrayList<City> cityList) {
        view.displayLoadingProgressBar(Boolean.FALSE);
        if (cityList != null) {
            view.addListCitySpinner(cityList);
        }else {
            onFailure();
        }
    }


    /**
     * A new token is requested using only the device's unique id. When offline, the user sees the
     * no-internet message and the flag stays set.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()){
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId()).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(refreshTokenNetworkApiObserver());
        } else{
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
                // Only a reply that carries a token clears the flag and stores it. Otherwise the
                // flag stays set, and onComplete below skips the retry.
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(response.getDeviceRegistrationToken());
                } else {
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
                mCompositeDisposable.clear();
                // Repeats the recorded request, which now sends the saved token. For example,
                // after an expired state lookup apiCalled is 2, so makeStateCall runs again with
                // the stored countryId.
                if (!authenticationTokenFailed) {
                    retryApi();
                } else {
                    authenticationTokenFailed = false;
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Only the five listed codes re-issue a request; any other value, such as -1, runs
        // nothing.
        switch (apiCalled){
            case PROFILE_DATA_CALL:
                makeGetProfileDataCall();
                break;
            case COUNTRY_LIST_API_CALLED:
                makeCountryCall();
                break;
            case STATE_LIST_API_CALLED:
                makeStateCall(countryId);
                break;
            case CITY_LIST_API_CALLED:
                makeCityCall(stateId);
                break;
            case SAVE_TO_PROFILE_API_CALLED:
                makeSaveToProfileCall(profileId,address);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(Boolean.FALSE);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // The generic message is the default. Only a SocketTimeoutException swaps in the timeout
        // text, and a null exception keeps the default.
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(Boolean.FALSE);
        if (e != null) {
            if ( e instanceof SocketTimeoutException) {
                errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }
        view.showApiErrorMessage(errorMessage);
    }

    /**
     * Not part of the contract's Presenter, so only callers holding this concrete class can close
     * the view through it.
     */
    public void finishActivity(){
        view.finishActivity();
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(Boolean.FALSE);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    /**
     * Disposing ends every pending call, so no reply reaches a view that is gone. onAttachView
     * must create a new container before the next request.
     */
    @Override
    public void onDetachView() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }
}
