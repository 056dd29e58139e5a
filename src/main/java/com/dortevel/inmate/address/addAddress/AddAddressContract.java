/*
 * Pairs the view and presenter of the add-address screen: the presenter requests country, state
 * and city lists and saves an address, while the view shows progress, errors, the three spinner
 * lists and a success callback.
 */
package com.dortevel.inmate.address.addAddress;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.State;

import java.util.ArrayList;

public interface AddAddressContract {

    interface View{
        void displayLoadingProgressBar(boolean isDisplay);

        void showApiErrorMessage(String errorMessage);
        void onSuccessFullResponse();
        void addListStatesSpinner(ArrayList<State> listStates);
        void addListCountrySpinner(ArrayList<Country> listCountries);
        void addListCitySpinner(ArrayList<City> listCities);
    }
    interface Presenter extends BasePresenter {

        void setView(View view);

        /**
         * Takes a state id, just as makeStateCall takes a country id.
         */
        void makeCityCall(String stateId);

        void makeCountryCall();

        void makeStateCall(String countryId);

        void onNoInternetConnection();

        void onException(Exception e);

        void onFailure();

        void retryApi();

        void saveAddress(Address address);

        void onFetchingCityList(ArrayList<City> cityList);

        void onFetchingCountryList(ArrayList<Country> countryList);

        void onFetchingStateList(ArrayList<State> stateList);
    }
}
