/*
 * Callback interface that receives an Address once one is fetched.
 */
package com.dortevel.inmate.listener;

import com.dortevel.inmate.bean.Address;

public interface AddressObserver {

    public void onFetchingAddress(Address address);

}
