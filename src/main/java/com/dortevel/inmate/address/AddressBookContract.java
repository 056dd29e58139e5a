/*
 * Pairs the address book screen's view callbacks with its presenter's operations. The view shows
 * lists, loading, deletion results and errors. The presenter fetches, deletes, retries, relays a
 * picked address and receives fetch, failure and connectivity results.
 */
package com.dortevel.inmate.address;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.Address;

import java.util.ArrayList;

public interface AddressBookContract {

    interface View {

        void addAddressList(ArrayList<Address> addressList);

        void showNoInternetConnectionLayout();

        void displayLoadingProgressBar(boolean visible);

        void addressDeletedSuccessfully(String message);

        void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {

        void setView(View view);

        void onFetchingAddressList(ArrayList<Address> addressList);

        void getAddressList();

        void onFailure();

        void onNoInternetConnection();

        void makeDeleteAddressCall(String addressId);

        void retryApi();

        void onException(Exception e);

        void sendAddressOnItemClick(Address address);
    }
}
