package com.renvano.tattoo.photo.editor.adconfig;

import android.os.SystemClock;

/**
 * The double-back exit window: startExitTimer opens it for the given time, and canExit says
 * whether a press falls inside it. A press that exits uses the window up.
 */
public class BackPressGuard {

    private static long exitUntil = 0;

    /**
     * Zero never lies ahead of uptime, so no press exits before startExitTimer has been called.
     */
    public static boolean canExit() {
        if (SystemClock.uptimeMillis() < exitUntil) {
            exitUntil = 0;
            return true;
        }
        return false;
    }

    /**
     * Uptime pauses in deep sleep, so time spent asleep does not count against the window.
     */
    public static void startExitTimer(long millis) {
        exitUntil = SystemClock.uptimeMillis() + millis;
    }
}
