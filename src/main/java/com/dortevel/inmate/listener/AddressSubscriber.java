/*
 * Registration contract for adding and removing AddressObserver callbacks.
 */
package com.dortevel.inmate.listener;

public interface AddressSubscriber {

    public void registerObserver(AddressObserver observer);

    public void unregisterObserver(AddressObserver observer);

}
