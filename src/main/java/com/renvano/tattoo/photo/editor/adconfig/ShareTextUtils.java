package com.renvano.tattoo.photo.editor.adconfig;

import android.app.Activity;

import com.renvano.tattoo.photo.editor.R;

public class ShareTextUtils {

    /**
     * The caption that goes with a shared picture or the shared app: the app's name and its
     * store page.
     */
    public static String getShareText(Activity activity) {
        // The package name is appended straight after STORE_WEB_URL, with no separator added.
        return activity.getString(R.string.app_name) + "\n" + AdTestDevices.STORE_WEB_URL + activity.getPackageName();
    }
}
