package com.renvano.tattoo.photo.editor.adconfig;

import android.util.Log;

/**
 * The app's log calls on android.util.Log. Messages go to debug (info for logInfo), and every
 * exception form goes to logException, which logs at error level with the stack trace.
 */
public class Logger {

    /**
     * Only exceptions log under this tag; messages use the caller's tag.
     */
    private static final String TAG = "Logger";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * log, logDebug and debug make the same call, as do the four Throwable forms below.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void logError(Throwable e) {
        logException(e);
    }
}
