/*
 * Declares the two sides of the edit-profile screen. The View receives spinner lists, progress
 * state, messages, the uploaded image URL and the saved profile. The Presenter is what the view
 * calls to load country, state and city lists, upload an image and save the profile.
 */
package com.dortevel.inmate.profile.editProfile;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.State;

import java.util.ArrayList;

public interface EditProfileContract {

    interface View {

        void displayLoadingProgressBar(boolean isVisible);

        void showMessage(String error);

        void showApiErrorMessage(String error);

        void addListCountrySpinner(ArrayList<Country> countryArrayList);

        void addListStatesSpinner(ArrayList<State> stateArrayList);

        void addListCitySpinner(ArrayList<City> cityArrayList);

        void onSuccessFullResponse(Profile profile);

        void showNoInternetConnectionLayout();

        void addImageUrl(String tempImageUrl);
    }

    interface Presenter extends BasePresenter{

        void setView(View view);

        /**
         * Tells the presenter whether the form already holds its values; while false, a finished
         * country or state lookup starts the next lookup.
         */
        void valuesSet(boolean valuesSet);

        void setCountryAndStateId(String mCountryId, String mStateId);

        void makeCountryCall();

        void makeStateCall(String countryId);

        void makeCityCall(String stateId);

        void makeUpdateProfileCall(Profile profile);

        /**
         * Uploads the local image first; the presenter then saves the given profile with the
         * returned URL.
         */
        void makeProfileImageUrlCall(String localImageUrl, Profile editProfile);

        void onException(Exception exception);

        void onFailure();

        void retryApi();

        void onNoInternetConnection();
    }
}
