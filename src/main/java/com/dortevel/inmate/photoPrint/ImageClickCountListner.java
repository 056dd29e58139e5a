/*
 * Single-method callback that hands an int value up to an activity.
 */
package com.dortevel.inmate.photoPrint;

public interface ImageClickCountListner {
    void imageCountDataToActivity(int value);
}
