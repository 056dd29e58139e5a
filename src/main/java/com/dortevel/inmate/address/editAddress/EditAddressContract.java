/*
 * Defines the two sides of the edit-address screen. The presenter loads country, state and city
 * lists and saves an address. It reports back through the view's progress, error, spinner and
 * success callbacks. Its onFetching and error methods are where network results come back in
 * before they reach the view.
 */
package com.dortevel.inmate.address.editAddress;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.State;

import java.util.ArrayList;

public interface EditAddressContract {
    interface View extends BaseView<EditAddressContract.Presenter> {
        void displayLoadingProgressBar(boolean shouldDisplay);

        void showApiErrorMessage(String apiError);

        void addListCountrySpinner(ArrayList<Country> list);

        void addListStatesSpinner(ArrayList<State> list);

        void addListCitySpinner(ArrayList<City> list);

        void onSuccessFullResponse();
    }

    interface Presenter extends BasePresenter {
        void setView(View userView);

        void setCountryAndStateId(String countryId, String stateId);

        void makeCountryCall();

        void makeStateCall(String countryId);

        void makeCityCall(String stateId);

        void makeUpdateAddressCall(Address address);

        void onNoInternetConnection();

        void onException(Exception ex);

        void onFailure();

        void onFetchingCountryList(ArrayList<Country> countryList);

        void onFetchingStateList(ArrayList<State> stateList);

        void onFetchingCityList(ArrayList<City> cityList);

        /**
         * The implementation reads this flag to decide whether a finished country fetch chains on
         * into the state and city fetches.
         */
        void valuesSet(boolean isValuesSet);

        void retryApi();
    }
}
