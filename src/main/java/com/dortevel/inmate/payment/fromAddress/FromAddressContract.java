/*
 * Defines what the from-address screen and its presenter offer each other. The view shows
 * progress, errors, profile data and the country, state and city lists, and can close itself. The
 * presenter starts those lookups and the profile save, receives the fetched lists, and handles
 * failures, retries and lost connections.
 */
package com.dortevel.inmate.payment.fromAddress;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.State;

import java.util.ArrayList;

public interface FromAddressContract {
    interface View {
        void displayLoadingProgressBar(boolean state);
        void showApiErrorMessage(String message);
        void onSuccessFullResponse();
        void onFetchingProfileData(Profile profile);
        void addListCountrySpinner(ArrayList<Country> countryList);
        void addListStatesSpinner(ArrayList<State> stateList);
        void addListCitySpinner(ArrayList<City> cityList);
        void finishActivity();
    }

    /**
     * start, onAttachView and onDetachView come from BasePresenter. The list callbacks are
     * declared here so that the network observers can route replies back through the presenter.
     */
    interface Presenter extends BasePresenter {
        void setView(View view);
        void makeCountryCall();
        void makeStateCall(String countryId);
        void makeCityCall(String stateId);
        void makeSaveToProfileCall(String profileId, Address address);
        void makeGetProfileDataCall();
        void onFetchingCountryList(ArrayList<Country> values);
        void onFetchingStateList(ArrayList<State> values);
        void onFetchingCityList(ArrayList<City> values);
        void onFailure();
        void onException(Exception e);
        void retryApi();
        void onNoInternetConnection();
    }
}
