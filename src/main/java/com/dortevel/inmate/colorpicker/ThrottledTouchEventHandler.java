package com.dortevel.inmate.colorpicker;

import android.view.MotionEvent;

/**
 * Passes touch events on to an Updatable, throttled to a minimum interval
 */
class ThrottledTouchEventHandler {

    private Updatable updatable;
    private int minInterval = 16; // 1000 ms / 60 fps = 16 ms
    private long lastPassedEventTime = 0;

    ThrottledTouchEventHandler(int minInterval, Updatable updatable) {
        this.minInterval = minInterval;
        this.updatable = updatable;
    }

    ThrottledTouchEventHandler(Updatable updatable) {
        this(16 /* this corresponds to 60 fps */, updatable);
    }

    void onTouchEvent(MotionEvent event) {
        // Without a consumer there is nothing to do
        if (updatable == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // An event passes only if strictly more than minInterval ms have elapsed since the last
        // passed one; with 16, events at 0, 10 and 16 ms after a pass are dropped and one at 17 ms
        // passes. Dropped events are never delivered later.
        if (currentTime - lastPassedEventTime <= minInterval) {
            return; // this event should be throttled
        } else {
            lastPassedEventTime = currentTime; // pass this event. All subsequent
            // will now be throttled
        }

        // Now update our throttled consumer
        updatable.update(event);
    }
}
