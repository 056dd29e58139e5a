/*
 * Drives the edit-profile screen by running country, state, city, image-upload and save-profile
 * requests through RxJava and handing their results to the view. Each make…Call method records
 * itself in apiCalled, checks connectivity, shows progress and subscribes an observer whose
 * callbacks run on the main thread. All observers share one CompositeDisposable and the
 * authenticationTokenFailed flag. An expired-signature reply sets the flag, onComplete then
 * requests a new token, and the token observer calls retryApi to repeat the recorded request.
 * Finished lookups chain from country to state to city while values are not yet set, and a
 * finished upload leads to a profile save. start, setView and onAttachView must run before any
 * request.
 */
package com.dortevel.inmate.profile.editProfile;

import android.net.Uri;
import android.util.Log;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.CityResponse;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.CountryResponse;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.ProfileResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.State;
import com.dortevel.inmate.bean.StateResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditProfilePresenter implements EditProfileContract.Presenter, Constant {

    private final String TAG = EditProfilePresenter.class.getSimpleName();
    private EditProfileContract.View view;

    private Prefs sharedPreference;
    private NetworkCalls networkCalls;
    private static EditProfilePresenter editprofilePresenter;
    /**
     * Created in onAttachView and disposed in onDetachView; every observer adds its subscription
     * here in onSubscribe, so it must exist before any request starts.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Ids for the chained lookups and for retryApi, set by setCountryAndStateId and overwritten by
     * each makeStateCall or makeCityCall. The country and state observers call isEmpty on them, so
     * they must be set before those lookups complete.
     */
    private String countryId;
    private String stateId;
    private boolean isValuesSet;
    /**
     * Shared by every observer: set in onNext when the server replies with the expired-signature
     * message, read in onComplete to start a token refresh, and cleared by the refresh observer.
     */
    private boolean authenticationTokenFailed = false;
    /**
     * Which request retryApi repeats; it stays -1 until the first call, and retryApi matches no
     * case for -1, so nothing runs then.
     */
    private int apiCalled = -1;
    /**
     * Codes stored in apiCalled; only their distinctness matters, to the switch in retryApi.
     */
    private final int MULTIPART_API = 0;
    private final int COUNTRY_LIST_API_CALLED = 1;
    private final int STATE_LIST_API_CALLED =2;
    private final int CITY_LIST_API_CALLED =3;
    private final int SAVE_PROFILE_API_CALLED =4;
    /**
     * Kept so retries and the save that follows an upload reuse the same profile; the upload
     * observer writes the new image URL into it.
     */
    private Profile editProfile;
    /**
     * Kept only so retryApi can upload the same file again.
     */
    private String localImageUrl;

    @Override
    public void start() {
        // Must run before any make…Call, since every request reads networkCalls and
        // sharedPreference.
        this.networkCalls = new NetworkCalls();
        this.sharedPreference = Prefs.getInstance();
    }

    @Override
    public void setView(EditProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {
        // A fresh container on each attach, because a CompositeDisposable disposed by an earlier
        // onDetachView immediately disposes anything added to it.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setCountryAndStateId(String mCountryId, String mStateId) {
        this.countryId = mCountryId;
        this.stateId = mStateId;
    }

    @Override
    public void makeCountryCall() {
        // Recorded before the connectivity check, so retryApi can repeat this request even when it
        // stopped for lack of connection.
        apiCalled = COUNTRY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls
                    .makeCountryListCall(sharedPreference.getRegistrationToken(),sharedPreference.getUserEmailId())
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
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(CountryResponse response) {
                // A success reply fills the spinner. An error carrying the expired-signature
                // message only sets the flag and leaves the progress bar up for the refresh and
                // retry. Any other reply shows the generic error.
                if (response.getResponse().getResult().equals("success")) {
                    onFetchingCountryList(response.getCountryList().getCountryArrayList());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getCountryList().getMessage() != null && response.getCountryList().getMessage().equals("Signature has expired.")) {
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
                // onError ends the stream without onComplete, so neither the chained state lookup
                // nor a token refresh starts after it.
                onException((Exception) e);
            }

            // Clearing disposes the finished subscription. When the token failed, only the refresh
            // starts here.
            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
                // Chains the state lookup while the form is not yet filled. For example, with
                // isValuesSet false and countryId "5", makeStateCall("5") follows; an empty id
                // stops the chain here.
                if (!authenticationTokenFailed && !isValuesSet && !countryId.isEmpty())
                    makeStateCall(countryId);
            }
        };
    }

    @Override
    public void makeStateCall(String countryId) {
        // Stored so retryApi and the refresh path repeat the lookup for this same country.
        this.countryId = countryId;
        apiCalled = STATE_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls
                    .makeStateListCall(sharedPreference.getRegistrationToken(),countryId)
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
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(StateResponse response) {
                if (response.getResponse().getResult().equals("success")) {
                    onFetchingStateList(response.getStateList().getStateArrayList());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getStateList().getMessage() != null && response.getStateList().getMessage().equals("Signature has expired.")) {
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
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }

                // Same chaining one level down: the city lookup for the stored state id runs
                // unless values are already set or the id is empty.
                if (!authenticationTokenFailed && !isValuesSet && !stateId.isEmpty())
                    makeCityCall(stateId);
            }
        };
    }

    @Override
    public void makeCityCall(String stateId) {
        // Stored so a retry after a token refresh asks for the cities of this same state.
        this.stateId = stateId;
        apiCalled = CITY_LIST_API_CALLED;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls
                    .makeCityListCall(sharedPreference.getRegistrationToken(),stateId)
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
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(CityResponse response) {
                if (response.getResponse().getResult().equals("success")) {
                    onFetchingCityList(response.getCityList().getCityArrayList());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getCityList().getMessage() != null && response.getCityList().getMessage().equals("Signature has expired.")) {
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
                // City is the last lookup in the chain, so only a token refresh can follow it.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    /**
     * Each fetch handler hides progress first; a null list counts as a failure, while an empty
     * list still reaches the spinner.
     */
    private void onFetchingCountryList(ArrayList<Country> countryArrayList) {
        view.displayLoadingProgressBar(false);
        if (countryArrayList != null) {
            view.addListCountrySpinner(countryArrayList);
        } else {
            onFailure();
        }
    }

    private void onFetchingStateList(ArrayList<State> stateArrayList) {
        view.displayLoadingProgressBar(false);
        if (stateArrayList != null) {
            view.addListStatesSpinner(stateArrayList);
        } else {
            onFailure();
        }
    }

    private void onFetchingCityList(ArrayList<City> cityArrayList) {
        view.displayLoadingProgressBar(false);
        if (cityArrayList != null) {
            view.addListCitySpinner(cityArrayList);
        } else {
            onFailure();
        }
    }

    @Override
    public void valuesSet(boolean valuesSet) {
        this.isValuesSet = valuesSet;
    }

    /**
     * Asks for a new registration token using the device's unique id; with no connection it
     * reports that instead of refreshing.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            networkCalls
                    .makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * On success, it stores the new token and retries the request that apiCalled records. If no
     * token arrives, onFailure runs and onComplete clears the flag without asking again.
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(RegistrationResponse response) {
                // A reply carrying a token stores it, so the retried request reads the new token
                // from sharedPreference, and clears the flag that onComplete checks.
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    authenticationTokenFailed = false;
                    sharedPreference.saveRegistrationToken(response.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared here because onError ends the stream without onComplete, which would
                // otherwise clear it.
                authenticationTokenFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // A failed refresh clears the flag and stops here, since onFailure already showed
                // the error.
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    authenticationTokenFailed = false;
                } else {
                    retryApi();
                }
            }
        };
    }

    @Override
    public void makeUpdateProfileCall(Profile profile) {
        apiCalled = SAVE_PROFILE_API_CALLED;
        // Kept for retryApi, which resends this same profile after a token refresh.
        this.editProfile = profile;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls
                    .makeSaveProfileCall(sharedPreference.getRegistrationToken(),profile.getProfileId(),profile)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saveProfileNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ProfileResponse> saveProfileNetworkApiObserver() {
        return new Observer<ProfileResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(ProfileResponse response) {
                // The saved profile from the reply goes straight to the view. Error and expiry
                // handling match the list observers.
                if (response.getResponse().getResult().equals("success")) {
                     view.onSuccessFullResponse(response.getProfileData().getProfile());
                } else if (response.getResponse().getResult().equals("error")) {
                    if (response.getProfileData().getMessage() != null && response.getProfileData().getMessage().equals("Signature has expired.")) {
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
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                }
            }
        };
    }

    @Override
    public void makeProfileImageUrlCall(String localImageUrl, Profile editProfile) {
        this.editProfile = editProfile;
        // MULTIPART_API is 0, distinct from the initial -1, so a retry re-uploads the same local
        // file with the same profile.
        apiCalled = MULTIPART_API;
        this.localImageUrl = localImageUrl;
        if (Utility.isInternetConnectionAvailable()) {

            view.displayLoadingProgressBar(true);
            Uri uri = Uri.parse(localImageUrl);
            File file = new File(uri.getPath());
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            networkCalls
                    .makeImageMultipartCall(sharedPreference.getRegistrationToken(),filePart)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ImageResponse> generateImageNetworkApiObserver() {
        return new Observer<ImageResponse>() {
            // Per-upload flag, fresh for each subscription, that keeps onComplete from starting
            // the save after a rejected upload.
            private boolean uploadFailed = false;

            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(ImageResponse response) {
                // A null reply or a missing image object counts as a failed upload. The result
                // field is read only once the image object is known to exist.
                if (response != null && response.getImageUrl() != null) {
                    if (response.getResponse().getResult().equals("success")) {
                        String imageUrl = response.getImageUrl().getUrl();
                        // The server URL goes into editProfile so the save that follows sends it,
                        // and the view is given it too.
                        editProfile.setProfileImage(imageUrl);
                        Log.e(TAG,"imageUrl: "+imageUrl);
                        view.addImageUrl(imageUrl);
                    } else if (response.getImageUrl().getMessage() != null && response.getImageUrl().getMessage().equals("Signature has expired.")) {
                        // The expired case leaves uploadFailed false; onComplete checks the token
                        // flag first and sends it to the refresh, which retries the upload.
                        authenticationTokenFailed = true;
                    } else {
                        uploadFailed = true;
                        onFailure();
                        Log.e(TAG,"cant save image");
                    }
                } else {
                    uploadFailed = true;
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG,String.valueOf(e.getMessage()));
                onException((Exception) e);
            }

            // If the token is still good, the profile is saved right after the upload completes.
            // A failed upload skips the save.
            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationTokenFailed) {
                    refreshToken();
                } else if (!uploadFailed)
                    makeUpdateProfileCall(editProfile);
            }
        };
    }

    @Override
    public void retryApi() {
        // Repeats the last recorded request with the ids, profile and file that call stored. For
        // example, after a refresh that follows a city lookup, makeCityCall(stateId) runs again.
        switch (apiCalled){
            case COUNTRY_LIST_API_CALLED:
                makeCountryCall();
                break;
            case STATE_LIST_API_CALLED:
                makeStateCall(countryId);
                break;
            case CITY_LIST_API_CALLED:
                makeCityCall(stateId);
                break;
            case SAVE_PROFILE_API_CALLED:
                makeUpdateProfileCall(editProfile);
                break;
            case MULTIPART_API:
                makeProfileImageUrlCall(localImageUrl,editProfile);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception exception) {
        // Starts from the generic message and switches to the timeout text only for
        // SocketTimeoutException; a null exception fails the instanceof test and keeps the generic
        // text.
        String message = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (exception != null && exception instanceof SocketTimeoutException) {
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
        // Guarded for a detach with no earlier attach. After dispose, any later addition is
        // disposed at once until onAttachView creates a new container.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
