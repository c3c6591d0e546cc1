package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that MultiTouchListener handles, before it moves the view.
 */
public interface TouchEventListener {
    /**
     * Returns nothing, so it cannot consume or stop an event.
     */
    void callback(View view, MotionEvent event);
}
