/*
 * Static helpers for preferences, dates, device and app info, HTTP client setup and image files.
 * All preferences live in one private file named after the package. Saved images go to a "Tattoo
 * Photo Editor" folder under the app's external files directory, or its internal one when external
 * storage is unavailable. prefs and baseDir record the application context in appContext.
 * getSavedImages, createImageFile and createColorImage read it, so one of those two must have run
 * first. Many methods are second names that forward to a single implementation.
 */
package com.renvano.tattoo.photo.editor.adconfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AppUtils {
    private static final String SAVED_FOLDER = "Tattoo Photo Editor";
    /**
     * Set as a side effect of prefs and baseDir; the helpers that take no Context depend on it.
     */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        // The package name plus "_preferences" in private mode is the same file
        // PreferenceManager's default preferences use, so both views share values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int getPreference(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long getPreference(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void savePreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void savePreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The one-line methods below are aliases for getPreference and savePreference with the same
     * key and default.
     */
    public static String getString(Context context, String key, String def) { return getPreference(context, key, def); }

    public static void putString(Context context, String key, String value) { savePreference(context, key, value); }

    public static void saveString(Context context, String key, String value) { savePreference(context, key, value); }

    public static int getInt(Context context, String key, int def) { return getPreference(context, key, def); }

    public static void putInt(Context context, String key, int value) { savePreference(context, key, value); }

    public static long getLong(Context context, String key, long def) { return getPreference(context, key, def); }

    public static void putLong(Context context, String key, long value) { savePreference(context, key, value); }

    public static void putBoolean(Context context, String key, boolean value) { savePreference(context, key, value); }

    public static String listToString(List<String> list) {
        // Joins with commas and no spaces: ["a","b"] gives "a,b", and an empty list gives "".
        return TextUtils.join(",", list);
    }

    /**
     * Only ids are kept, in list order; a null id is joined as "null".
     */
    public static String serializeImages(List<ImageData> images) {
        List<String> ids = new ArrayList<>();
        for (ImageData image : images) {
            ids.add(image.id);
        }
        return TextUtils.join(",", ids);
    }

    public static long getTimeDifference(String from, String to) {
        try {
            // Both texts are read as longs: from "1000" to "4500" gives 3500. Either one failing
            // to parse gives 0.
            return Long.parseLong(to) - Long.parseLong(from);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static int getDayDifference(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The difference is counted in whole UTC days, with any partial day truncated toward
            // zero; a parse failure gives 0.
            return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static String formatDate(long millis, String pattern) {
        // Formats in the device's default time zone, with US locale rules for names and digits.
        return new SimpleDateFormat(pattern, Locale.US).format(millis);
    }

    public static String convertDateFormat(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(text));
        } catch (Exception e) {
            Logger.logException(e);
            // If the text does not match the from pattern, it is returned unchanged.
            return text;
        }
    }

    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: min 3 and max 5 give nextInt(3), so 0 to 2, so 3 to 5. max
        // must be at least min, or nextInt throws IllegalArgumentException.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getInstallSource(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null installer, as for side-loaded installs, is turned into "".
            return installer == null ? "" : installer;
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.logException(e);
            // If the package info cannot be read, the result falls back to 0, and getAppVersion
            // below falls back to "".
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static String getCurrentActivityName(Context context) {
        // For an Activity, its own class name is returned without asking the system.
        if (context instanceof Activity) {
            return context.getClass().getName();
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Otherwise the top activity of the first running task is used; any failure, including
            // an empty list, yields "".
            return manager.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static String getTopActivityName(Context context) { return getCurrentActivityName(context); }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Both checks are needed: no active network gives null, and a network can be present but
        // not connected.
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) { return isNetworkAvailable(context); }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) { return isAppInstalled(context, packageName); }

    public static Context getThemedContext(Context context) {
        // Returns the context unchanged; the aliases below therefore do the same.
        return context;
    }

    public static Context getThemeContext(Context context) { return getThemedContext(context); }

    public static Context getDialogContext(Context context) { return getThemedContext(context); }

    public static Context getAppContext(Context context) { return getThemedContext(context); }

    public static void configureHttpClient(Context context, AsyncHttpClient client, boolean withToken) {
        // An empty user agent is sent when the "USER_AGENT" key was never saved.
        client.setUserAgent(getPreference(context, "USER_AGENT", ""));
        if (withToken) {
            // The "token" header is added only on request, with "" when no token is stored.
            client.addHeader("token", getPreference(context, "token", ""));
        }
    }

    public static void configureClient(Context context, AsyncHttpClient client, boolean withToken) { configureHttpClient(context, client, withToken); }

    public static void setupHttpClient(Context context, AsyncHttpClient client, boolean withToken) { configureHttpClient(context, client, withToken); }

    private static File baseDir(Context context) {
        appContext = context.getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // internal files fallback.
        return dir != null ? dir : context.getFilesDir();
    }

    public static String getDownloadDirectory(Context context, boolean create) {
        File dir = new File(baseDir(context), SAVED_FOLDER);
        // Only when asked to create, a failed mkdirs makes the result ""; without create, the path
        // is returned even if the folder is absent.
        if (create && !dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        File file = new File(getDownloadDirectory(context, true), name + "." + format);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only "png" selects PNG; any other format text, such as "jpg", compresses as JPEG but
            // still names the file with that text.
            bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            // On any write error, the failure is logged and null is returned instead of a path.
            return null;
        }
    }

    public static ArrayList<String> getSavedImages() {
        ArrayList<String> paths = new ArrayList<>();
        // Lists only plain files in the saved folder; no appContext or no folder gives an empty
        // list.
        File[] files = appContext == null ? null : new File(getDownloadDirectory(appContext, false)).listFiles(File::isFile);
        if (files != null) {
            // Sorted newest first by last-modified time.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static String getImageFilePath(Context context, ImageData image) {
        // For example, id "12" and name "rose" give "Tattoo Photo Editor_12_rose.jpg" in the saved
        // folder.
        return new File(getDownloadDirectory(context, false), "Tattoo Photo Editor_" + image.id + "_" + image.name + ".jpg").getAbsolutePath();
    }

    public static boolean isImageDownloaded(Context context, ImageData image) {
        // Existence is the only test; a partial or broken file still counts as downloaded.
        return new File(getImageFilePath(context, image)).exists();
    }

    public static boolean deleteFile(Context context, String path) {
        return new File(path).delete();
    }

    public static void deleteImageFile(Context context, File file) {
        // The media scanner is told only after a delete succeeds, so the gallery drops the file.
        if (file.delete()) {
            scanFile(context, file);
        }
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void refreshGallery(Context context, File file) { scanFile(context, file); }

    public static File createImageFile() {
        // Needs appContext from an earlier prefs or baseDir call. The Pictures folder is created
        // if missing.
        File dir = new File(baseDir(appContext), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The current time in milliseconds keeps names distinct between calls made in different
        // milliseconds.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static String createColorImage(int color) {
        // The bitmap matches the screen in pixels, filled with one ARGB color.
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Every call overwrites the same color_image.png in internal storage.
        File file = new File(appContext.getFilesDir(), "color_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "file://" + file.getAbsolutePath();
    }

    public static Bitmap getBitmapFromView(View view) {
        // The view must be laid out with nonzero width and height, because createBitmap rejects
        // zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
