package com.dortevel.inmate.colorpicker;

import android.view.MotionEvent;

/**
 * Receives the touch events that ThrottledTouchEventHandler lets through.
 */
public interface Updatable {
    /**
     * Update the object with a MotionEvent (touch event).
     *
     * @param event The motion event encoding touch event information.
     */
    void update(MotionEvent event);
}
