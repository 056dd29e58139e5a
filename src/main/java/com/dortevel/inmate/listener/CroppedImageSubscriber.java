/*
 * Registration contract for adding and removing CroppedImageObserver callbacks.
 */
package com.dortevel.inmate.listener;

public interface CroppedImageSubscriber {

      public void registerObserver(CroppedImageObserver observer);

      public void unregisterObserver(CroppedImageObserver observer);
}
