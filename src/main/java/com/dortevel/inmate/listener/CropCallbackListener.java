/*
 * Single callback asking the implementer to close its view.
 */
package com.dortevel.inmate.listener;

public interface CropCallbackListener {

    public void closeView();
}
