/*
 * Static helpers for store links, app launching, sharing and screen size. openInPlayStore tries
 * the market scheme first and falls back to the web store page. launchApp, rateApp and
 * launchUpdate all end there when they need the store. Share text comes from ShareTextUtils, and
 * the search category is read from the preference that AdConfigHelper saves.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvano.tattoo.photo.editor.R;

public class AdTestDevices {

    private static final String logTag = "AdTestDevices";

    /**
     * The market scheme targets an installed store app; STORE_WEB_URL below is the browser
     * fallback, and each gets the package name appended.
     */
    private static final String STORE_APP_URL = "market://details?id=";
    static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Hidden value read only through AdIds.getAdUnitKey; unknown here, so it stays empty.
     */
    public static byte[] encodedValue = new byte[]{};

    public static final String primaryTestDevice = "0123456789ABCDEF0123456789ABCDEF";
    public static final String secondaryTestDevice = "FEDCBA9876543210FEDCBA9876543210";

    public static final String appPrefix = "Android";

    /**
     * Sizes are in raw pixels from the display metrics, not density-independent units.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The category that the settings named (saved by AdConfigHelper); "" before any settings.
     */
    public static String getSearchCategory(Context context) {
        // Reads the "category_id" key through AppUtils' preference file.
        return AppUtils.getPreference(context, "category_id", "");
    }

    /**
     * Forwards to getSearchCategory, so it returns the same category.
     */
    public static String getDeviceParam(Context context) {
        return getSearchCategory(context);
    }

    /**
     * Forwards to ShareTextUtils.getShareText.
     */
    public static String getShareCaption(Activity activity) {
        return ShareTextUtils.getShareText(activity);
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app
     * takes it.
     */
    public static void openInPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.debug(logTag, "no store app for " + packageName);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }

    public static void openPlayStore(Activity activity, String packageName) {
        openInPlayStore(activity, packageName);
    }

    /**
     * Starts the package's launcher activity; without one, its store page opens instead.
     */
    public static void launchApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage gives null for a package that is not installed or has no
        // launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            openInPlayStore(activity, packageName);
        }
    }

    public static void rateApp(Activity activity) {
        // Rating and updating both open this app's own store page, found by its package name.
        openInPlayStore(activity, activity.getPackageName());
    }

    public static void launchUpdate(Activity activity) {
        openInPlayStore(activity, activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Plain text goes into a chooser titled with the app name, so the user picks the target
        // app every time.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, ShareTextUtils.getShareText(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
